/*
 * Stacks the location's name, the activate button, a count header, a loading or empty notice and
 * the batch list inside a modal bottom sheet. Every value comes from parameters and every button
 * only calls back. After a deduction, the rows and the count therefore change only when the caller
 * passes a new list.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.dashboard.formatQuantity

/**
 * A scanned location with what it holds: each batch can be reduced by one, and the location can be
 * made the active one. The batches and loading flag come from the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationInspectionBottomSheet(
    location: LocationDto,
    batches: List<StockBatchDto>,
    isLoading: Boolean,
    onQuickDeduct: (StockBatchDto) -> Unit,
    onSelectAsActive: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing by swipe or outside tap calls onDismiss, and no button here closes the sheet
    // itself.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = stringResource(R.string.location_sheet_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = location.name,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // Only calls onSelectAsActive; whether the sheet then closes is up to the caller.
            Button(onClick = onSelectAsActive, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.action_use_here))
            }
            // The count comes from the list passed in, so while loading it shows whatever list the
            // caller currently holds.
            Text(
                text = stringResource(R.string.location_sheet_items_header, batches.size),
                style = MaterialTheme.typography.titleSmall,
            )
            // Loading takes precedence: an empty list shows the empty text only after loading has
            // finished, and a non-empty loaded list shows neither notice.
            when {
                isLoading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                batches.isEmpty() -> Text(
                    text = stringResource(R.string.location_sheet_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Drawn whatever the loading flag is, and capped at 400dp so a long list scrolls
            // inside the sheet.
            LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                // Keyed by batch id, so ids must be unique. The supporting line drops a null
                // expiration date together with its separator, leaving just the quantity and unit.
                items(batches, key = { it.id }) { batch ->
                    ListItem(
                        headlineContent = { Text(batch.product?.name ?: stringResource(R.string.item_fallback_name)) },
                        supportingContent = {
                            Text(listOfNotNull("${formatQuantity(batch.quantity)} ${batch.unit}", batch.expirationDate).joinToString(" · "))
                        },
                        trailingContent = {
                            TextButton(onClick = { onQuickDeduct(batch) }) {
                                // The whole batch goes to onQuickDeduct; the amount taken off and
                                // any reload of the list are up to the caller.
                                Text(stringResource(R.string.location_sheet_deduct_btn))
                            }
                        },
                    )
                }
            }
        }
    }
}
