/*
 * Forwards a navigation click to clearSelection on the view model.
 */
package net.torveza.pantry.ui.locations

internal fun locationExplorerNavClick(viewModel: LocationViewModel) = viewModel.clearSelection()
