/*
 * Holds the location screens' dialogs (rename, delete, QR label, add location and batch edit) and
 * a generic dropdown used by the add and edit forms. Each dialog keeps typed input in local
 * Compose state and hands it to LocationViewModel only when the user confirms, so cancelling
 * discards it. Dismissal goes back to the view model, through small action objects or method
 * references. The view model is then responsible for clearing whatever keeps the dialog shown.
 * BatchEditDialog switches to its delete confirmation with a local flag, not through the view
 * model.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.LocationType
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.data.model.StockBatchUpdateDto
import net.torveza.pantry.ui.dashboard.formatQuantity
import net.torveza.pantry.util.QrCodeGenerator

/**
 * Name and description start from the location; the confirm action sends both with its id.
 */
@Composable
internal fun RenameLocationDialog(viewModel: LocationViewModel, loc: LocationTreeNodeDto) {
    // Keyed on loc.id, so opening the dialog for another location resets the fields, while
    // recompositions for the same location keep the typed text.
    val name = remember(loc.id) { mutableStateOf(loc.name) }
    // A null description starts as an empty field, so the field never shows the word null.
    val description = remember(loc.id) { mutableStateOf(loc.description ?: "") }
    // Tapping outside and pressing Cancel both use CancelRenameAction, so they leave the dialog
    // the same way.
    AlertDialog(
        onDismissRequest = CancelRenameAction(viewModel),
        title = { Text(stringResource(R.string.locations_rename_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = RenameNameHandler(name),
                    label = { Text(stringResource(R.string.locations_rename_name_label)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = RenameDescriptionHandler(description),
                    label = { Text(stringResource(R.string.locations_rename_description_label)) },
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = RenameLocationConfirmAction(
                    RenameLocationAction(viewModel, loc), name, description
                ),
            ) {
                Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = {
            TextButton(onClick = CancelRenameAction(viewModel)) {
                Text(stringResource(R.string.action_cancel))
            }
        },
    )
}

/**
 * Asks before a location goes; a location that still holds items says how many.
 */
@Composable
internal fun DeleteLocationDialog(viewModel: LocationViewModel, loc: LocationTreeNodeDto) {
    // The title, confirm and dismiss slots are built by helper objects that are invoked with ()
    // inside the slot lambdas.
    AlertDialog(
        onDismissRequest = CancelDeleteAction(viewModel),
        title = { DeleteTitleContent(loc)() },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.locations_delete_message))
                // With zero items only the general message appears. For example, itemCount 5 adds
                // the count line in the error color.
                if (loc.itemCount > 0) {
                    Text(
                        text = stringResource(R.string.locations_delete_contents, loc.itemCount),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = { DeleteConfirmContent(viewModel, loc)() },
        dismissButton = { DismissDeleteContent(viewModel)() },
    )
}

/**
 * The label is drawn on the device from the location's QR tag. A location without a tag gets no
 * bitmap, so LocationLabelContent shows the server's label and neither print nor share is offered.
 */
@Composable
internal fun QrLabelDialog(
    viewModel: LocationViewModel,
    loc: LocationTreeNodeDto,
    screenState: State<LocationUiState>,
) {
    val context = LocalContext.current
    // Keyed on the whole loc, so the bitmap is rebuilt only when the location value changes, not
    // on every recomposition. A blank qrTag yields null without calling the generator.
    val labelBitmap = remember(loc) {
        loc.qrTag.takeIf { it.isNotBlank() }
            ?.let { QrCodeGenerator.generateLabelBitmap(it, loc.name) }
    }
    AlertDialog(
        onDismissRequest = DismissQrDialogAction(viewModel),
        title = { QrDialogTitle(loc)() },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                LocationLabelContent(labelBitmap, loc, screenState, context)()
                // Print and share both need the bitmap, so the whole row is left out when there is
                // none.
                if (labelBitmap != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // weight(1f) on each button splits the row evenly between print and share.
                        OutlinedButton(
                            onClick = { locationExplorerPrintLabelClick(context, labelBitmap, loc) },
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(stringResource(R.string.locations_print_label_btn))
                        }
                        OutlinedButton(
                            onClick = { locationExplorerShareLabelClick(context, labelBitmap, loc) },
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(stringResource(R.string.locations_share_iprint_btn))
                        }
                    }
                }
            }
        },
        confirmButton = { DismissQrDialogButton(viewModel)() },
    )
}

/**
 * New location under [initialParentId] (the open location, or none at the root). The dialog
 * closes itself once the view model has created the location.
 */
@Composable
internal fun AddLocationDialog(
    viewModel: LocationViewModel,
    locations: List<LocationTreeNodeDto>,
    initialParentId: Int?,
) {
    // Not keyed, so the form keeps its values across recompositions but starts empty each time the
    // dialog enters composition.
    var name by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(LocationType.PANTRY) }
    // Seeded from initialParentId only on first composition; a later change of that argument does
    // not move the selection.
    var parentId by remember { mutableStateOf(initialParentId) }
    var description by remember { mutableStateOf("") }
    // Read once here because the label is both the parent field's fallback text and the first
    // option.
    val mainLocation = stringResource(R.string.locations_main_location)
    AlertDialog(
        onDismissRequest = viewModel::dismissAddLocationDialog,
        title = { Text(stringResource(R.string.locations_add_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.locations_name_label)) },
                    placeholder = { Text(stringResource(R.string.locations_name_placeholder)) },
                    singleLine = true,
                )
                // Each option pairs a type's display string with the enum value, in the order of
                // LocationType.entries.
                OptionDropdown(
                    label = stringResource(R.string.locations_type_prompt),
                    selectedText = stringResource(type.getDisplayNameRes()),
                    options = LocationType.entries.map { stringResource(it.getDisplayNameRes()) to it },
                    onSelect = { type = it },
                )
                // A parentId that matches no location shows the main-location label, the same as
                // null. The options begin with main location mapped to null, then each entry of
                // locations in order. For example, locations A(1) and B(2) give main→null, A→1 and
                // B→2.
                OptionDropdown(
                    label = stringResource(R.string.locations_parent_prompt),
                    selectedText = locations.firstOrNull { it.id == parentId }?.name ?: mainLocation,
                    options = listOf<Pair<String, Int?>>(mainLocation to null) +
                        locations.map { it.name to it.id },
                    onSelect = { parentId = it },
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text(stringResource(R.string.locations_desc_label)) },
                    placeholder = { Text(stringResource(R.string.locations_desc_placeholder)) },
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.createLocation(name, parentId, type, description) }) {
                // The click passes the fields unchanged and the form does no validation, so an
                // empty name or description reaches createLocation as an empty string.
                with(CreateLocationLabel) { invoke() }
            }
        },
        dismissButton = {
            TextButton(onClick = viewModel::dismissAddLocationDialog) {
                // Cancel and tapping outside both call dismissAddLocationDialog.
                with(CancelAddLocationLabel) { invoke() }
            }
        },
    )
}

/**
 * Edits one batch: quantity, expiry date (yyyy-MM-dd), location and notes. Delete asks first, in a
 * dialog of its own; cancelling that returns to the edit.
 */
@Composable
internal fun BatchEditDialog(
    viewModel: LocationViewModel,
    batch: StockBatchDto,
    locations: List<LocationTreeNodeDto>,
) {
    // All form fields are keyed on batch.id, so editing another batch resets them. Quantity is
    // edited as text and parsed only on save.
    var quantity by remember(batch.id) { mutableStateOf(formatQuantity(batch.quantity)) }
    var expiry by remember(batch.id) { mutableStateOf(batch.expirationDate ?: "") }
    // The dropdown shows the batch's own location name when this id is not among locations.
    var locationId by remember(batch.id) { mutableStateOf(batch.locationId) }
    var notes by remember(batch.id) { mutableStateOf(batch.notes ?: "") }
    // Also keyed on batch.id, so switching batches always returns to the edit form.
    var confirmingDelete by remember(batch.id) { mutableStateOf(false) }
    // Only one AlertDialog is shown at a time: the confirmation replaces the edit form. The edit
    // fields are remembered above this branch, so they keep their values when Cancel returns.
    if (confirmingDelete) {
        AlertDialog(
            onDismissRequest = { confirmingDelete = false },
            title = { Text(stringResource(R.string.batch_edit_delete)) },
            text = { Text(stringResource(R.string.batch_delete_confirm)) },
            confirmButton = {
                TextButton(onClick = { viewModel.deleteBatch(batch) }) {
                    // Confirming calls deleteBatch directly; closing the dialog afterwards depends
                    // on the view model's state.
                    Text(
                        text = stringResource(R.string.batch_delete_confirm_action),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmingDelete = false }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    } else {
        AlertDialog(
            onDismissRequest = viewModel::cancelEditingBatch,
            title = { Text(stringResource(R.string.batch_edit_title)) },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = batch.product?.name ?: stringResource(R.string.item_fallback_name),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    OutlinedTextField(
                        value = quantity,
                        onValueChange = { quantity = it },
                        label = { Text(stringResource(R.string.batch_edit_quantity)) },
                        suffix = { Text(batch.unit) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )
                    // Free text with no format check; it is sent as typed, and a blank field
                    // becomes null.
                    OutlinedTextField(
                        value = expiry,
                        onValueChange = { expiry = it },
                        label = { Text(stringResource(R.string.batch_edit_expiration)) },
                        singleLine = true,
                    )
                    // When locationId matches none of the locations, the batch's own location name
                    // is shown, or an empty string if that is missing too.
                    OptionDropdown(
                        label = stringResource(R.string.batch_edit_location),
                        selectedText = locations.firstOrNull { it.id == locationId }?.name
                            ?: batch.location?.name.orEmpty(),
                        options = locations.map { it.name to it.id },
                        onSelect = { locationId = it },
                    )
                    OutlinedTextField(
                        value = notes,
                        onValueChange = { notes = it },
                        label = { Text(stringResource(R.string.batch_edit_notes)) },
                    )
                    // Only flips the local flag; nothing is deleted until the confirmation
                    // dialog's button is pressed.
                    TextButton(onClick = { confirmingDelete = true }) {
                        Text(
                            text = stringResource(R.string.batch_edit_delete),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            },
            confirmButton = {
                // A quantity that does not parse is left out, so the batch keeps its old one.
                TextButton(
                    onClick = {
                        viewModel.saveBatch(
                            batch.id,
                            StockBatchUpdateDto(
                                locationId = locationId,
                                quantity = quantity.toDoubleOrNull(),
                                expirationDate = expiry.ifBlank { null },
                                notes = notes,
                            ),
                        )
                    },
                ) {
                    Text(stringResource(R.string.action_save))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::cancelEditingBatch) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }
}

/** Read-only field that opens a menu of [options]; each option is its label and its value. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> OptionDropdown(
    label: String,
    selectedText: String,
    options: List<Pair<String, T>>,
    onSelect: (T) -> Unit,
) {
    // Each dropdown keeps its own open flag; choosing an item or dismissing the menu closes it.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // Read-only, so onValueChange never fires. The text shown is the selectedText the caller
        // passes, not the last option tapped.
        OutlinedTextField(
            value = selectedText,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth(),
        )
        // ExposedDropdownMenu is a member of the box's scope, which is why it is called inside the
        // box lambda.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // onSelect runs before the menu closes. The caller must update selectedText itself,
            // because this composable does not track the choice.
            options.forEach { (text, value) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = {
                        onSelect(value)
                        expanded = false
                    },
                )
            }
        }
    }
}
