/*
 * Draws a dark, translucent card for the item found in step one, with a quantity stepper and the
 * prompt for step two. The heading's step text depends on whether the scan mode is INVENTORY_IN.
 * The prompt and the confirm button both depend on whether an active location name is given.
 * Nothing is stored here: the quantity and the location name come in as parameters, and every
 * control only calls back.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.BarcodeLookupResultDto
import net.torveza.pantry.ui.dashboard.formatQuantity
import net.torveza.pantry.ui.scanner.ScanMode

/**
 * Overlay card for the item waiting for its location: the product, its quantity and the prompt to
 * scan a location QR or use the active location. Confirming without an active location is left to
 * the caller, which reports it.
 */
@Composable
fun PendingItemCard(
    pendingItem: BarcodeLookupResultDto,
    quantity: Double,
    scanMode: ScanMode,
    activeLocationName: String?,
    onAdjustQuantity: (Double) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Black at 80% opacity keeps the white and light gray text readable over whatever lies beneath
    // the card.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = Color.Black.copy(alpha = 0.8f),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Every mode other than INVENTORY_IN gets the out-step text.
            Text(
                text = stringResource(R.string.pending_item_title) + " · " + stringResource(
                    if (scanMode == ScanMode.INVENTORY_IN) R.string.pending_step_1_in else R.string.pending_step_1_out,
                ),
                color = Color.LightGray,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = pendingItem.name,
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Sends -1.0 as a change, not a new value; the card does not clamp, so any floor
                // must come from the caller.
                IconButton(onClick = { onAdjustQuantity(-1.0) }) {
                    Icon(Icons.Default.Remove, contentDescription = null, tint = Color.White)
                }
                // The number shown only moves once the caller passes a new quantity, and it
                // carries the product's default unit.
                Text(
                    text = stringResource(R.string.pending_item_count, formatQuantity(quantity), pendingItem.defaultUnit),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Sends +1.0 in the same way, with no upper bound applied here.
                IconButton(onClick = { onAdjustQuantity(1.0) }) {
                    Icon(Icons.Default.Add, contentDescription = null, tint = Color.White)
                }
            }
            // With an active location the step-two prompt shows; without one, the prompt asks for
            // a location QR scan.
            Text(
                text = stringResource(
                    if (activeLocationName != null) R.string.pending_item_step2_prompt else R.string.pending_scan_location_prompt,
                ),
                color = Color.LightGray,
                style = MaterialTheme.typography.bodySmall,
            )
            // End arrangement puts the buttons at the right, with cancel first and then confirm
            // when it is present.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onCancel) {
                    Text(stringResource(R.string.action_cancel), color = Color.White)
                }
                // Without an active location no confirm button is drawn, so the card offers only
                // cancel.
                if (activeLocationName != null) {
                    Button(onClick = onConfirm) {
                        // The null check above smart-casts the name to String for the formatted
                        // label.
                        Text(stringResource(R.string.pending_place_in_active_loc, activeLocationName))
                    }
                }
            }
        }
    }
}
