/*
 * Renders one stock batch as a full-width card in the theme's surface colour and hands the batch
 * and both callbacks, unchanged, to LocationDetailBatchCardContent, which draws the inside of the
 * card.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import net.torveza.pantry.data.model.StockBatchDto

@Composable
internal fun LazyItemScope.LocationDetailBatchItem(
    batch: StockBatchDto,
    onDeductItem: (StockBatchDto) -> Unit,
    onEditItem: (StockBatchDto) -> Unit,
) {
    // Vare-batch kort med handlingsknapper
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
    ) {
        // The card has no click handler of its own, so deduct and edit actions happen only if the
        // content calls these callbacks.
        LocationDetailBatchCardContent(
            batch = batch,
            onDeductItem = onDeductItem,
            onEditItem = onEditItem
        )
    }
}
