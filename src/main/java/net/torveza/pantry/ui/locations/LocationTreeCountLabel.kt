/*
 * Composable text showing how many children a location has beyond three, written as "+N".
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class LocationTreeCountLabel(
    private val location: LocationTreeNodeDto
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With five children this reads "+2", and it stays on one unwrapped line.
        Text("+" + (location.children.size - 3), softWrap = false, maxLines = 1)
    }
}
