/*
 * Renders a child location on one unwrapped line as its name followed by its item count in
 * parentheses, for example Shelf (3).
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class LocationChildLabel(
    private val child: LocationTreeNodeDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = "${child.name} (${child.itemCount})", softWrap = false, maxLines = 1)
    }
}
