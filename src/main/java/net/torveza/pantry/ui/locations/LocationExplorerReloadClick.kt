/*
 * Forwards a reload click to the view model's loadLocations.
 */
package net.torveza.pantry.ui.locations

internal fun locationExplorerReloadClick(viewModel: LocationViewModel) = viewModel.loadLocations()
