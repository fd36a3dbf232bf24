/*
 * Two-argument callback bound to one location. Invoking it with a new name and an optional
 * description sends the location's id, not the node, to renameLocation.
 */
package net.torveza.pantry.ui.locations

import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class RenameLocationAction(
    private val viewModel: LocationViewModel,
    private val loc: LocationTreeNodeDto,
) : Function2<String, String?, Unit> {
    override fun invoke(name: String, description: String?) {
        viewModel.renameLocation(loc.id, name, description)
    }
}
