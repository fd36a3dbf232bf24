/*
 * Renders a fully expanded bottom sheet for one scanned barcode: the looked-up name or a loading
 * row, the code, the target location, a quantity stepper, expiry controls, and the portion and
 * scan buttons. The typed expiry text is the only state here, and a LaunchedEffect keyed on it
 * forwards each change, trimmed, to onSetExpirationDate. Three month chips write that text and
 * show as selected when it equals today plus that many months. Portion and scan stay disabled
 * during the lookup, and the scan label follows the scan mode.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import net.torveza.pantry.R
import net.torveza.pantry.data.model.BarcodeLookupResultDto
import net.torveza.pantry.ui.dashboard.formatQuantity
import net.torveza.pantry.ui.scanner.ScanMode

/**
 * Sheet for acting on one scanned code: quantity, expiry date, portioning and the scan itself. It
 * holds only the typed date; every other value comes from the caller, and the buttons only call
 * back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanActionBottomSheet(
    barcode: String,
    product: BarcodeLookupResultDto?,
    isLookupLoading: Boolean,
    scanMode: ScanMode,
    locationName: String,
    quantity: Double,
    expirationDate: String?,
    onAdjustQuantity: (Double) -> Unit,
    onSetExpirationDate: (String?) -> Unit,
    onOpenPortionDialog: () -> Unit,
    onExecuteScan: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The shortcuts and the text field write this copy of the date; each change goes on to the
    // caller, a blank text as no date.
    val expiryInput = remember { mutableStateOf(expirationDate.orEmpty()) }
    // The effect also runs on first composition, so the caller gets the initial text back at once.
    // Because remember has no key, a later expirationDate from the caller does not replace the
    // typed text.
    LaunchedEffect(expiryInput.value) {
        // Example: "  " sends null and " abc " sends "abc". The text is not checked as a date
        // here, so any non-blank input reaches the caller as typed.
        onSetExpirationDate(expiryInput.value.trim().ifBlank { null })
    }

    // Opened fully, so the scan button is in reach without dragging the sheet up.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The loading row replaces the title; once loading ends, a null product shows the
            // unnamed-item text.
            if (isLookupLoading) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text(stringResource(R.string.scan_sheet_looking_up))
                }
            } else {
                Text(
                    text = product?.name ?: stringResource(R.string.scan_sheet_unnamed_item),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The barcode shows even while the lookup runs.
            Text(
                text = stringResource(R.string.scan_action_ean, barcode),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // locationName is shown as given; this sheet neither chooses nor checks it.
            Text(
                text = stringResource(R.string.scan_sheet_location_label, locationName),
                style = MaterialTheme.typography.bodyMedium,
            )

            // Quantity stepper; the caller keeps the lower bound.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.scan_sheet_quantity_label), style = MaterialTheme.typography.bodyMedium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Sends -1.0 as a change; the number in between only moves when the caller
                    // passes a new quantity.
                    FilledIconButton(onClick = { onAdjustQuantity(-1.0) }) {
                        Icon(Icons.Default.Remove, contentDescription = null)
                    }
                    Text(
                        text = formatQuantity(quantity),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 14.dp),
                    )
                    // Sends +1.0 in the same way.
                    FilledIconButton(onClick = { onAdjustQuantity(1.0) }) {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                }
            }

            Text(
                text = stringResource(R.string.scan_sheet_expiration_label),
                style = MaterialTheme.typography.labelMedium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // LocalDate.toString gives ISO yyyy-MM-dd, so a chip is selected only when the
                // text matches that form exactly. now() is read on each recomposition, so after
                // the day changes a chip set earlier is no longer shown as selected. plusMonths
                // falls back to the month's last valid day, so day 31 plus three months can become
                // day 30.
                FilterChip(
                    selected = expiryInput.value == LocalDate.now().plusMonths(3).toString(),
                    onClick = ExpiryIn3Months(expiryInput),
                    label = { Text(stringResource(R.string.portion_months_preset, 3)) },
                )
                // Same check with six months; the three targets are always different dates, so at
                // most one chip is selected at a time.
                FilterChip(
                    selected = expiryInput.value == LocalDate.now().plusMonths(6).toString(),
                    onClick = ExpiryIn6Months(expiryInput),
                    label = { Text(stringResource(R.string.portion_months_preset, 6)) },
                )
                FilterChip(
                    selected = expiryInput.value == LocalDate.now().plusMonths(12).toString(),
                    onClick = ExpiryIn12Months(expiryInput),
                    label = { Text(stringResource(R.string.portion_months_preset, 12)) },
                )
            }
            // The field shows the shared text, and its change handler is built on that same state,
            // so whatever the handler stores triggers the effect above.
            OutlinedTextField(
                value = expiryInput.value,
                onValueChange = ExpirationDateInput(expiryInput),
                label = { Text(stringResource(R.string.scan_sheet_set_date)) },
                placeholder = { Text(stringResource(R.string.scan_sheet_no_date)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Label of the portion button (OutlinedButton content).
            OutlinedButton(
                onClick = onOpenPortionDialog,
                enabled = !isLookupLoading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The RowScope receiver matches the button's content slot. stringResource looks
                // up the label during composition, so it follows configuration changes.
                Text(
                    text = stringResource(R.string.scan_sheet_portion_btn),
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Enabled after the lookup even when product is null, so the button can be pressed for
            // an unknown code.
            Button(
                onClick = onExecuteScan,
                enabled = !isLookupLoading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // INVENTORY_IN gets the add-to-location label, and every other mode gets the
                // deduct label.
                Text(
                    stringResource(
                        if (scanMode == ScanMode.INVENTORY_IN) R.string.scan_sheet_add_to_location
                        else R.string.scan_sheet_deduct_from_inventory,
                    ),
                )
            }
        }
    }
}
