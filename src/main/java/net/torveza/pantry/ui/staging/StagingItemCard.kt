/*
 * Renders a card for one staging item with its name and a detail line of quantity, unit and scan
 * time. The three callbacks are wired to controls only when showProcessed is false, so the history
 * view offers no delete, commit or portion action. The caller decides what each callback does.
 */
package net.torveza.pantry.ui.staging

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.ui.dashboard.formatAuditTimestamp
import net.torveza.pantry.ui.dashboard.formatQuantity

/**
 * One queued item. Processed items are history: they show no actions.
 */
@Composable
internal fun StagingItemCard(
    item: StagingItemDto,
    showProcessed: Boolean,
    onCommitTarget: () -> Unit,
    onPortionTarget: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.productName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Uses the same formatQuantity and formatAuditTimestamp functions as the
                    // dashboard, so quantities and times are formatted the same way there.
                    Text(
                        stringResource(
                            R.string.staging_item_detail,
                            formatQuantity(item.quantity),
                            item.unit,
                            formatAuditTimestamp(item.scannedAt),
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Both action areas test the same flag, so a card shows either all three actions
                // or none.
                if (!showProcessed) {
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.action_delete))
                    }
                }
            }
            if (!showProcessed) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Commit is the filled button and portion the outlined one beside it; each
                    // only calls its callback.
                    Button(onClick = onCommitTarget) { Text(stringResource(R.string.staging_action_commit)) }
                    OutlinedButton(onClick = onPortionTarget) { Text(stringResource(R.string.staging_action_portion)) }
                }
            }
        }
    }
}
