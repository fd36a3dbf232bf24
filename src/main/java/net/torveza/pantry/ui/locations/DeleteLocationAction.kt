/*
 * Callback bound to one location: invoking it passes that whole node to the view model's
 * deleteLocation.
 */
package net.torveza.pantry.ui.locations

import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class DeleteLocationAction(
    private val viewModel: LocationViewModel,
    private val loc: LocationTreeNodeDto,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteLocation(loc)
    }
}
