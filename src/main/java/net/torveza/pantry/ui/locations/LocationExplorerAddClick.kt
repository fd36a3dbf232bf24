/*
 * Forwards an add click to the view model's openAddLocationDialog.
 */
package net.torveza.pantry.ui.locations

internal fun locationExplorerAddClick(viewModel: LocationViewModel) = viewModel.openAddLocationDialog()
