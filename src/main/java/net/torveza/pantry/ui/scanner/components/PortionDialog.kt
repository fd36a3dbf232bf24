/*
 * Shows a modal dialog for splitting a product into several equal portions and placing them in a
 * storage location. The count, quantity per portion, unit, expiry date and notes are held in
 * remembered Compose state inside the dialog. The chosen location belongs to the caller: it comes
 * in through selectedLocationId and goes back out through onLocationChange. The running total is
 * recomputed on each recomposition from the quantity text and the count. The confirm button parses
 * the quantity and passes all values to onConfirm only when that quantity is a positive number;
 * the dialog has no visibility state of its own, so the caller decides when it closes.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto

/**
 * Opts in to the experimental Material3 API because the exposed dropdown is used. The location
 * picker appears only when locations is non-empty and onLocationChange is non-null; otherwise the
 * header still shows the resolved location name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PortionDialog(
    productName:      String,
    activeLocationName: String,  // bruges til visning og som fallback i lokationsvalget
    locations:        List<LocationDto> = emptyList(),  // tom liste = ingen lokationsvalg vises
    selectedLocationId: Int? = null,                    // null = brug aktivt rum
    onLocationChange: ((Int) -> Unit)? = null,          // null = ingen lokationsvalg vises
    onDismiss:        () -> Unit,
    onConfirm:        (count: Int, portionQty: Double, unit: String, notes: String, expirationIso: String) -> Unit,
) {
    // The count starts at 4 and is kept between 1 and 200 by the stepper buttons. The state object
    // itself is kept, not only the delegated value, so it can be passed to PortionSummaryText.
    val countState         = remember { mutableIntStateOf(4) }
    var count              by countState
    // Holds the raw text of the per-portion quantity as a string, so partial input such as "12."
    // can be typed; it is parsed only for the summary and on confirm.
    var portionQuantityStr by remember { mutableStateOf("500") }
    // The unit defaults to "g"; like countState, the holder itself is passed on to
    // PortionSummaryText.
    val selectedUnitState  = remember { mutableStateOf("g") }
    var selectedUnit       by selectedUnitState
    // notesState is handed to NotesInput, which serves as the notes field's change handler, so
    // this function only reads notes.
    val notesState         = remember { mutableStateOf("") }
    val notes              by notesState
    // Defaults to today plus six months in ISO form (LocalDate.toString gives yyyy-MM-dd), which
    // makes the 6-month chip appear selected when the dialog opens.
    var expirationDate     by remember { mutableStateOf(LocalDate.now().plusMonths(6).toString()) }
    // Controls whether the location dropdown menu is open.
    var expandedDropdown   by remember { mutableStateOf(false) }
    // The chosen location's name, else activeLocationName: shown in the header and in the picker.
    val locationName = selectedLocationId
        ?.let { id -> locations.firstOrNull { it.id == id }?.name }
        ?: activeLocationName

    // The remembered state has no keys, so the entered values persist while the dialog stays in
    // composition, even if productName or locations change.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val qty = portionQuantityStr.trim().replace(",", ".").toDoubleOrNull()
                    if (qty != null && qty > 0) {
                        // Reached only for a positive parsed quantity: "1,5" becomes 1.5 and
                        // passes, while "", "abc", "0" or "-2" do nothing and the dialog stays
                        // open. Notes and the expiry text are trimmed; the date is forwarded as
                        // typed, without being parsed.
                        onConfirm(count, qty, selectedUnit, notes.trim(), expirationDate.trim())
                    }
                },
            ) { Text(stringResource(R.string.action_place_in_location)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
        title = { Text(stringResource(R.string.portion_dialog_title)) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The header fills a formatted string resource with the product name and the
                // resolved location name.
                Text(
                    text = stringResource(R.string.portion_item_and_loc, productName, locationName),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                // ── Lokationsvalg (kun synlig med lokationer og callback) ─
                if (locations.isNotEmpty() && onLocationChange != null) {
                    Text(
                        text = stringResource(R.string.staging_pick_location),
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // onExpandedChange flips the current flag instead of using the value it is
                    // given, so tapping the anchor alternately opens and closes the menu.
                    ExposedDropdownMenuBox(
                        expanded = expandedDropdown,
                        onExpandedChange = { expandedDropdown = !expandedDropdown },
                    ) {
                        // The field is read-only with an empty change handler: it only displays
                        // locationName and serves as the anchor for the menu.
                        OutlinedTextField(
                            // Viser navnet på den valgte lokation, ellers det aktive rums navn
                            value = locationName,
                            onValueChange = {},
                            readOnly = true,
                            singleLine = true,
                            trailingIcon = {
                                ExposedDropdownMenuDefaults.TrailingIcon(expandedDropdown)
                            },
                            modifier = Modifier
                                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                                .fillMaxWidth(),
                        )
                        ExposedDropdownMenu(
                            expanded = expandedDropdown,
                            onDismissRequest = { expandedDropdown = false },
                        ) {
                            // Picking an item reports its id and closes the menu. The label
                            // changes only after the caller passes that id back as
                            // selectedLocationId, because the dialog keeps no location of its own.
                            locations.forEach { loc ->
                                DropdownMenuItem(
                                    text = { Text(loc.name) },
                                    onClick = {
                                        onLocationChange(loc.id)
                                        expandedDropdown = false
                                    },
                                )
                            }
                        }
                    }
                }

                // Separates the optional location picker from the portion inputs below.
                HorizontalDivider()

                // ── Antal (stepper) ───────────────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.portion_count_label), style = MaterialTheme.typography.bodyMedium)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Decrementing stops at 1, so onConfirm never receives a count below one.
                        FilledIconButton(
                            onClick = { if (count > 1) count-- },
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                            ),
                        ) { Icon(Icons.Default.Remove, contentDescription = null) }
                        Text(
                            count.toString(),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 14.dp),
                        )
                        // Incrementing stops at 200; at 200 the plus button does nothing.
                        FilledIconButton(
                            onClick = { if (count < 200) count++ },
                            colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                            ),
                        ) { Icon(Icons.Default.Add, contentDescription = null) }
                    }
                }

                // ── Portionsstørrelse + enhed ─────────────────────────────
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedTextField(
                        value = portionQuantityStr,
                        // Komma konverteres til punktum ved opdatering — dansk tastatur
                        // sender komma, men toDoubleOrNull() kræver punktum
                        onValueChange = { portionQuantityStr = it.replace(",", ".") },
                        label = { Text(stringResource(R.string.portion_weight_label)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    // Enhedsvalg: label over en række af chips
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            text = stringResource(R.string.portion_unit_label),
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Single-choice chips: tapping one replaces selectedUnit, so exactly
                            // one of the four units is highlighted at a time.
                            listOf("g", "kg", "stk", "pk").forEach { unit ->
                                FilterChip(
                                    selected = selectedUnit == unit,
                                    onClick = { selectedUnit = unit },
                                    label = { Text(unit, maxLines = 1, softWrap = false) },
                                )
                            }
                        }
                    }
                }

                // ── Opsummering ───────────────────────────────────────────
                val parsed = portionQuantityStr.toDoubleOrNull()
                // Unparseable text counts as 0, so the total is never null. For example, "500"
                // with a count of 4 gives 2000.0, and "abc" gives 0.0.
                val totalQty = (parsed ?: 0.0) * count
                val summaryShape = RoundedCornerShape(8.dp)
                Surface(
                    shape = summaryShape,
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // PortionSummaryText receives the computed total together with the unit and
                    // count state holders, and the value it returns is invoked here inside the
                    // Surface.
                    PortionSummaryText(totalQty, selectedUnitState, countState)()
                }

                // ── Udløbsdato (shortcuts + redigerbar) ──────────────────
                Text(
                    text = stringResource(R.string.portion_shelf_life_label),
                    style = MaterialTheme.typography.labelMedium,
                )
                // Each preset recomputes now plus N months on every recomposition. A chip shows as
                // selected only when expirationDate equals that exact string, so a hand-typed date
                // that matches a preset also highlights it.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FilterChip(
                        selected = expirationDate == LocalDate.now().plusMonths(3).toString(),
                        onClick  = { expirationDate = LocalDate.now().plusMonths(3).toString() },
                        label    = { Text(stringResource(R.string.portion_months_preset, 3)) },
                    )
                    FilterChip(
                        selected = expirationDate == LocalDate.now().plusMonths(6).toString(),
                        onClick  = { expirationDate = LocalDate.now().plusMonths(6).toString() },
                        label    = { Text(stringResource(R.string.portion_months_preset, 6)) },
                    )
                    FilterChip(
                        selected = expirationDate == LocalDate.now().plusMonths(12).toString(),
                        onClick  = { expirationDate = LocalDate.now().plusMonths(12).toString() },
                        label    = { Text(stringResource(R.string.portion_months_preset, 12)) },
                    )
                }
                // Lets the user type any expiry date directly. The placeholder shows the expected
                // ISO layout, but any text is accepted and is only trimmed on confirm.
                OutlinedTextField(
                    value = expirationDate,
                    onValueChange = { expirationDate = it },
                    label = { Text(stringResource(R.string.portion_exp_date_label)) },
                    placeholder = { Text("YYYY-MM-DD") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                // ── Noter (valgfrit) ──────────────────────────────────────
                OutlinedTextField(
                    value = notes,
                    onValueChange = NotesInput(notesState),
                    label = { Text(stringResource(R.string.portion_notes_label)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
