/*
 * Renders one sub-location as a full-width card in the surface-variant colour, which sets it apart
 * from batch cards in the surface colour.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import net.torveza.pantry.data.model.LocationTreeNodeDto

/**
 * Tapping anywhere on the card passes its node to onSubLocationClick.
 */
@Composable
internal fun LazyItemScope.LocationDetailSubLocationItem(
    dto: LocationTreeNodeDto,
    onSubLocationClick: (LocationTreeNodeDto) -> Unit,
) {
    // Sub-lokasjon kort: Klikkbar for å navigere deeper
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSubLocationClick(dto) },
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // Only the node is passed down, because the click is handled at card level and the content
        // needs no callback.
        LocationDetailSubLocationCardContent(dto = dto)
    }
}
