/*
 * Composable that draws a small icon for a child location's type, using the icon that
 * getLocationTypeIcon picks for it.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class LocationTreeIconContent(
    private val child: LocationTreeNodeDto
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon is sized to 14 dp, and its null contentDescription makes accessibility services
        // treat it as decorative.
        Icon(
            getLocationTypeIcon(child.type), contentDescription = null,
            modifier = Modifier.size(14.dp)
        )
    }
}
