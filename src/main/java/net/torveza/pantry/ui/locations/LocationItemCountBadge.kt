/*
 * Composable badge content for a row that shows a location's item count through a formatted string
 * resource.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto

internal class LocationItemCountBadge(
    private val location: LocationTreeNodeDto,
) : @Composable (RowScope) -> Unit {
    /**
     * The count is the only format argument given to the string, so the surrounding wording comes
     * from the resource.
     */
    @Composable
    override fun invoke(badge: RowScope) = Text(stringResource(R.string.dashboard_stat_items_unit, location.itemCount))
}
