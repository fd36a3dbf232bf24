/*
 * Shows a full-screen camera barcode scanner with translucent controls on top, and wires every
 * control to ScannerViewModel. State flows one way: the view model's uiState is collected here,
 * and each decides which overlays, sheets and dialogs appear. User actions go straight back to
 * view-model methods. The location picker is the only piece of UI state kept locally. The camera
 * is active only while no overlay is open, so barcodes are not detected behind a dialog or sheet.
 */
package net.torveza.pantry.ui.scanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torveza.pantry.R
import net.torveza.pantry.scanner.CameraXScannerView
import net.torveza.pantry.scanner.SoundFeedback
import net.torveza.pantry.ui.common.asString
import net.torveza.pantry.ui.scanner.components.BatchLabelViewerDialog
import net.torveza.pantry.ui.scanner.components.LocationInspectionBottomSheet
import net.torveza.pantry.ui.scanner.components.PendingItemCard
import net.torveza.pantry.ui.scanner.components.PortionDialog
import net.torveza.pantry.ui.scanner.components.ProductSearchSheet
import net.torveza.pantry.ui.scanner.components.ScanActionBottomSheet
import net.torveza.pantry.ui.theme.Green40
import net.torveza.pantry.ui.theme.Orange40

/**
 * Stateless apart from the local location-picker flag, so the screen's look at any moment follows
 * from uiState plus that flag. Each button, chip and sheet callback delegates to one or two
 * view-model calls.
 */
@Composable
fun ScannerScreen(
    viewModel: ScannerViewModel
) {
    // Collecting the flow as Compose state makes every new uiState emission recompose the screen.
    // The delegate is read at call time, so lambdas below see the current state when they run, not
    // the state from when they were built.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembering keeps one SoundFeedback per composition of this screen instead of creating a new
    // one on every recomposition.
    val soundFeedback = remember { SoundFeedback(context) }

    // Kept outside the view model, yet it still pauses the camera through isActive below. For
    // example, tapping the change-location button sets it to true, which turns isActive to false.
    var showLocationPicker by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        // isActive is true only when all six flags are false: five from uiState plus the local
        // picker flag. Opening any one of them stops detection. In the detection callback the
        // success sound plays before the barcode reaches the view model, and the callback's second
        // argument is ignored.
        CameraXScannerView(
            modifier = Modifier.fillMaxSize(),
            isActive = !uiState.isBottomSheetOpen &&
                       !uiState.isPortionDialogOpen &&
                       !uiState.isLabelViewerOpen &&
                       !uiState.isLocationInspectionOpen &&
                       !uiState.isProductSearchOpen &&
                       !showLocationPicker,
            onBarcodeDetected = { barcode, _ ->
                // Sound Feedback on Scan
                soundFeedback.triggerSuccess()
                viewModel.onBarcodeDetected(barcode)
            }
        )

        // Scanner Controls Overlay
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Mode toggles row
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = Color.Black.copy(alpha = 0.7f),
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                // The mode toggle works like a segmented control: exactly one chip looks selected
                // because each compares uiState.scanMode to its own mode.
                Row(
                    modifier = Modifier.padding(4.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Selecting stock-in paints the chip with the theme's Green40, and the label
                    // stays white for contrast on the dark overlay.
                    FilterChip(
                        selected = uiState.scanMode == ScanMode.INVENTORY_IN,
                        onClick = { viewModel.setScanMode(ScanMode.INVENTORY_IN) },
                        label = { Text(stringResource(R.string.scanner_mode_in_chip)) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Green40,
                            selectedLabelColor = Color.White
                        )
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // The stock-out chip uses a fixed red container, so the two modes can be told
                    // apart by colour alone.
                    FilterChip(
                        selected = uiState.scanMode == ScanMode.INVENTORY_OUT,
                        onClick = { viewModel.setScanMode(ScanMode.INVENTORY_OUT) },
                        label = { Text(stringResource(R.string.scanner_mode_out_chip)) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = Color(0xFFC62828),
                            selectedLabelColor = Color.White
                        )
                    )
                }
            }

            // Pending item card while waiting for a location, otherwise the active location bar
            if (uiState.isWaitingForLocation && uiState.pendingItem != null) {
                // Shown only when both checks above pass, which is what the non-null assertion on
                // pendingItem relies on. Confirm uses the currently active location, and quantity
                // changes go through the same adjustQuantity path as the scan sheet.
                PendingItemCard(
                    pendingItem = uiState.pendingItem!!,
                    quantity = uiState.quantity,
                    scanMode = uiState.scanMode,
                    activeLocationName = uiState.activeLocation?.name,
                    onAdjustQuantity = { diff -> viewModel.adjustQuantity(diff) },
                    onConfirm = { viewModel.confirmWithActiveLocation() },
                    onCancel = { viewModel.cancelPendingItem() }
                )
            } else {
                // Compact bar showing the active location with search and change actions
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = Color.Black.copy(alpha = 0.75f),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // SpaceBetween together with weight(1f) on the inner row lets the location
                    // text take all leftover width. That pushes the search and change buttons to
                    // the right edge.
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.weight(1f)
                        ) {
                            // The icon is decorative (no content description), because the label
                            // text next to it already names the field.
                            Icon(
                                imageVector = Icons.Default.Place,
                                contentDescription = null,
                                tint = Color(0xFF4CAF50),
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = stringResource(R.string.scanner_active_location_label),
                                    color = Color.LightGray,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                // When no active location is set, a "no location selected" string
                                // is shown instead of an empty line.
                                Text(
                                    text = uiState.activeLocation?.name ?: stringResource(R.string.scanner_no_location_selected),
                                    color = Color.White,
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        // Product search button
                        IconButton(
                            onClick = { viewModel.openProductSearch() }
                        ) {
                            // This icon carries a content description because it is the button's
                            // only visible content.
                            Icon(
                                imageVector = Icons.Default.Search,
                                contentDescription = stringResource(R.string.scanner_manual_search),
                                tint = Color(0xFF81C784),
                                modifier = Modifier.size(22.dp)
                            )
                        }

                        // Location selector
                        TextButton(
                            onClick = { showLocationPicker = true }
                        ) {
                            // The button only flips the local flag. That opens the picker dialog
                            // below and, through isActive, pauses the camera until the picker
                            // closes.
                            Text(
                                text = stringResource(R.string.scanner_change_location),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color.White
                            )
                        }
                    }
                }
            }

            // Status message banner (Successes / Errors)
            if (uiState.statusMessage != null) {
                // A when expression with no else branch, so Kotlin requires it to cover every
                // tone. The three branches pick dark green, the theme's orange or dark red.
                val color = when (uiState.statusTone) {
                    ScanStatusTone.SUCCESS -> Color(0xFF1B5E20)
                    ScanStatusTone.WARNING -> Orange40
                    ScanStatusTone.ERROR -> Color(0xFFB71C1C)
                }

                // The 0.9 alpha lets a little of the camera preview show through the banner while
                // keeping the white text readable.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = color.copy(alpha = 0.9f),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // The enclosing null check guards the non-null assertion. asString turns the
                    // stored message into display text inside the composition.
                    Text(
                        text = uiState.statusMessage!!.asString(),
                        modifier = Modifier.padding(12.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        // Location picker dialog
        if (showLocationPicker) {
            // Dismissing the dialog or tapping the cancel-labelled confirm button only clears the
            // local flag. The active location stays unchanged, and the camera resumes once the
            // flag is false.
            AlertDialog(
                onDismissRequest = { showLocationPicker = false },
                title = { Text(stringResource(R.string.scanner_select_location_title)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A location counts as selected when its id matches the active location's
                        // id. A different instance with the same id is still highlighted, and
                        // nothing is highlighted when no location is active.
                        uiState.allLocations.forEach { location ->
                            val isSelected = uiState.activeLocation?.id == location.id
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(
                                        if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                                    )
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Only the radio button has a click handler, not the whole row.
                                // Choosing one sets the active location in the view model first
                                // and then closes the picker.
                                RadioButton(
                                    selected = isSelected,
                                    onClick = {
                                        viewModel.setActiveLocation(location)
                                        showLocationPicker = false
                                    }
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // The name is plain text with no click action, so tapping it does
                                // not select the location.
                                Text(
                                    text = location.name,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { showLocationPicker = false }) {
                        // The confirm slot holds a cancel label, because a choice takes effect as
                        // soon as a radio button is tapped.
                        Text(stringResource(R.string.action_cancel))
                    }
                }
            )
        }

        // Manual product search Bottom Sheet
        if (uiState.isProductSearchOpen) {
            // The sheet is fully controlled: query, results and loading flag come from uiState.
            // Each keystroke goes back through setProductSearchQuery, and choosing a result is
            // handed to selectSearchedProduct.
            ProductSearchSheet(
                query = uiState.productSearchQuery,
                results = uiState.productSearchResults,
                isSearching = uiState.isProductSearchLoading,
                onQueryChange = { viewModel.setProductSearchQuery(it) },
                onSelectResult = { viewModel.selectSearchedProduct(it) },
                onDismiss = { viewModel.dismissProductSearch() }
            )
        }

        // Location inspection bottom sheet
        if (uiState.isLocationInspectionOpen && uiState.inspectedLocation != null) {
            // Quick deduct passes the chosen batch to the view model. Selecting the location as
            // active reads inspectedLocation before dismissLocationInspection runs, so the
            // location is taken while the inspection is still open.
            LocationInspectionBottomSheet(
                location = uiState.inspectedLocation!!,
                batches = uiState.inspectedInventory,
                isLoading = uiState.isInspectingLoading,
                onQuickDeduct = { viewModel.deductFromInspectedLocation(it) },
                onSelectAsActive = {
                    viewModel.setActiveLocation(uiState.inspectedLocation!!)
                    viewModel.dismissLocationInspection()
                },
                onDismiss = { viewModel.dismissLocationInspection() }
            )
        }

        // Scan action bottom sheet
        if (uiState.isBottomSheetOpen && uiState.scannedBarcode != null) {
            // Opens only when the sheet flag is set and a barcode exists. With no active location,
            // a generic "unspecified" label replaces the name. Quantity, expiration date,
            // portioning and the final scan all go through the view model.
            ScanActionBottomSheet(
                barcode = uiState.scannedBarcode ?: "",
                product = uiState.lookedUpProduct,
                isLookupLoading = uiState.isLookupLoading,
                scanMode = uiState.scanMode,
                locationName = uiState.activeLocation?.name ?: stringResource(R.string.scan_location_unspecified),
                quantity = uiState.quantity,
                expirationDate = uiState.expirationDate,
                onAdjustQuantity = { diff -> viewModel.adjustQuantity(diff) },
                onSetExpirationDate = { viewModel.setExpirationDate(it) },
                onOpenPortionDialog = { viewModel.openPortionDialog() },
                onExecuteScan = { viewModel.executeScan() },
                onDismiss = { viewModel.dismissBottomSheet() }
            )
        }

        // Portioning dialog
        if (uiState.isPortionDialogOpen) {
            // Falls back to a generic item name while no product was looked up, and to a default
            // freezer label when no location is active. The five values from confirm are forwarded
            // unchanged to confirmPortioning.
            PortionDialog(
                productName = uiState.lookedUpProduct?.name ?: stringResource(R.string.item_fallback_name),
                activeLocationName = uiState.activeLocation?.name ?: stringResource(R.string.scan_location_default_freezer),
                onDismiss = { viewModel.dismissPortionDialog() },
                onConfirm = { count, portionQty, unit, notes, expirationIso ->
                    viewModel.confirmPortioning(count, portionQty, unit, notes, expirationIso)
                }
            )
        }

        // Label viewer for the created portion batches
        if (uiState.isLabelViewerOpen && uiState.createdPortionBatches.isNotEmpty()) {
            // An empty batch list keeps the viewer hidden even if its flag is set. The server base
            // URL from uiState is passed along for the labels.
            BatchLabelViewerDialog(
                batches = uiState.createdPortionBatches,
                serverBaseUrl = uiState.serverBaseUrl,
                onDismiss = { viewModel.dismissLabelViewer() }
            )
        }
    }
}
