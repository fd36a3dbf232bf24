/*
 * Draws the inside of the two kinds of cards on a location detail list: one for a child location
 * and one for a stock batch. Each is a plain row whose weighted text column takes the leftover
 * width, which keeps the trailing icons at the right edge. Neither function holds state. The batch
 * row only forwards its batch to the deduct and edit callbacks, and the sub-location row has no
 * click handler of its own.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.dashboard.formatQuantity

/**
 * Sub-location row: type icon, name and item count, with an arrow telling that a tap opens it.
 */
@Composable
internal fun LocationDetailSubLocationCardContent(dto: LocationTreeNodeDto) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is picked from dto.type and is decorative, so screen readers skip it and the
        // name text carries the meaning.
        Icon(getLocationTypeIcon(dto.type), contentDescription = null)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets a long name take the free space without pushing the chevron off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = dto.name,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.locations_items_count_sub, dto.itemCount),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The chevron is decorative; any tap handling has to come from the card that wraps this
        // content.
        Icon(Icons.Default.ChevronRight, contentDescription = null)
    }
}

/**
 * Batch row: product, quantity with unit and expiry date, then the deduct-one and edit buttons.
 */
@Composable
internal fun LocationDetailBatchCardContent(
    batch: StockBatchDto,
    onDeductItem: (StockBatchDto) -> Unit,
    onEditItem: (StockBatchDto) -> Unit,
) {
    // Only start, top and bottom padding, so the two IconButtons sit flush at the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = batch.product?.name ?: stringResource(R.string.item_fallback_name),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
            // formatQuantity turns the Double into display text, and the unit is appended after a
            // space.
            Text(
                text = "${formatQuantity(batch.quantity)} ${batch.unit}",
                style = MaterialTheme.typography.bodyMedium,
            )
            // A batch without an expiration date gets no expiry line, so its row is shorter.
            batch.expirationDate?.let { date ->
                Text(
                    text = stringResource(R.string.locations_expires_label, date),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Each button passes the whole batch, leaving the caller to decide what deducting one or
        // editing means.
        IconButton(onClick = { onDeductItem(batch) }) { DeductBatchIcon() }
        IconButton(onClick = { onEditItem(batch) }) { EditBatchIcon() }
    }
}
