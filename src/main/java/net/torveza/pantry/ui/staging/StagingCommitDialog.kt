/*
 * Shows a dialog that collects an expiry date, quantity, unit and notes for one staging item, plus
 * a location picked from a dropdown. The text fields live in local remembered state. The location
 * is written straight into the MutableIntState the caller owns, so the caller sees the choice and
 * can reuse it. The quantity text is parsed on every recomposition and gates the save button
 * together with the location. On save, the trimmed values go to onConfirm.
 */
package net.torveza.pantry.ui.staging

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.ui.dashboard.formatQuantity

/**
 * Places one staging item in a location. Quantity and unit start from the item; the location is
 * the sheet's selectedLocationId (0 = none chosen yet). Save needs a location and a quantity that
 * parses (the expiry date may stay empty); like PortionDialog, it only calls back and never closes
 * itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun StagingCommitDialog(
    item: StagingItemDto,
    locations: List<LocationDto>,
    selectedLocationId: MutableIntState,
    onDismiss: () -> Unit,
    onConfirm: (expDate: String, qty: Double, unit: String, notes: String) -> Unit,
) {
    // Local state is dropped whenever the dialog leaves composition, so each opening starts again
    // from the item.
    var expirationDate by remember { mutableStateOf("") }
    var quantityStr by remember { mutableStateOf(formatQuantity(item.quantity)) }
    var unit by remember { mutableStateOf(item.unit) }
    var notes by remember { mutableStateOf("") }
    var expanded by remember { mutableStateOf(false) }
    // Commas are read as decimal points. " 1,5 " becomes 1.5, while "1.000,5" turns into "1.000.5"
    // and gives null, which disables save.
    val qty = quantityStr.trim().replace(",", ".").toDoubleOrNull()

    // Save is disabled while qty is null, so a click never reaches the 0.0 fallback. Trimming
    // happens only at confirm, so the fields keep exactly what the user typed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(expirationDate.trim(), qty ?: 0.0, unit.trim(), notes.trim()) },
                enabled = selectedLocationId.intValue != 0 && qty != null,
            ) { Text(stringResource(R.string.staging_action_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
        title = { Text(stringResource(R.string.staging_place_title)) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(item.productName, style = MaterialTheme.typography.titleSmall)
                // Tapping the anchor toggles the menu; picking an item or tapping outside closes
                // it.
                ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = !expanded }) {
                    // Shows the chosen location's name, or an empty string, which lets the
                    // placeholder appear when the id is 0 or not among locations. readOnly
                    // together with a PrimaryNotEditable anchor makes a tap open the menu instead
                    // of a keyboard.
                    OutlinedTextField(
                        value = locations.firstOrNull { it.id == selectedLocationId.intValue }?.name.orEmpty(),
                        onValueChange = {},
                        readOnly = true,
                        singleLine = true,
                        label = { Text(stringResource(R.string.staging_pick_location)) },
                        placeholder = { Text(stringResource(R.string.staging_pick_location_placeholder)) },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                        modifier = Modifier
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                    )
                    ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        // Writing the shared id here is what enables save, and the choice stays
                        // with the caller after the dialog closes.
                        locations.forEach { loc ->
                            DropdownMenuItem(
                                text = { Text(loc.name) },
                                onClick = {
                                    selectedLocationId.intValue = loc.id
                                    expanded = false
                                },
                            )
                        }
                    }
                }

                Text(stringResource(R.string.staging_expiration_label), style = MaterialTheme.typography.labelMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Presets are computed from today on each recomposition and stored as ISO
                    // strings. plusMonths clamps to the last day of the month, so from Jan 31 the
                    // one-month chip gives Feb 28 or 29. A chip looks selected whenever the field
                    // text equals its date, even when that date was typed by hand.
                    listOf(
                        R.string.staging_preset_7d to LocalDate.now().plusDays(7),
                        R.string.staging_preset_1m to LocalDate.now().plusMonths(1),
                        R.string.staging_preset_6m to LocalDate.now().plusMonths(6),
                    ).forEach { (label, date) ->
                        FilterChip(
                            selected = expirationDate == date.toString(),
                            onClick = { expirationDate = date.toString() },
                            label = { Text(stringResource(label)) },
                        )
                    }
                }
                // Free text that is not checked here; an empty value is allowed and passed on
                // trimmed.
                OutlinedTextField(
                    value = expirationDate,
                    onValueChange = { expirationDate = it },
                    label = { Text(stringResource(R.string.staging_field_expiration)) },
                    placeholder = { Text("YYYY-MM-DD") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Raw text; whether it parses decides the save button through qty above.
                    OutlinedTextField(
                        value = quantityStr,
                        onValueChange = { quantityStr = it },
                        label = { Text(stringResource(R.string.scan_sheet_quantity_label)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = unit,
                        onValueChange = { unit = it },
                        label = { Text(stringResource(R.string.portion_unit_label)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Optional; passed on trimmed like the other fields.
                OutlinedTextField(
                    value = notes,
                    onValueChange = { notes = it },
                    label = { Text(stringResource(R.string.staging_field_notes)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
