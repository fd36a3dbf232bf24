/*
 * Holds the scanner screen's state as one immutable value: scan mode and locations, the scanned
 * barcode with its lookup result and batch, quantity and expiry inputs, open flags for sheets and
 * dialogs, a status message with its tone, and product-search and location-inspection data.
 */
package net.torveza.pantry.ui.scanner

import net.torveza.pantry.data.model.BarcodeLookupResultDto
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.common.UiText

/**
 * Every field has a default, so ScannerUiState() is a start state in inventory-in mode with
 * quantity 1.0, nothing scanned, every panel closed and a success tone; as a data class, copy can
 * give a changed state naming only the altered fields.
 */
data class ScannerUiState(
    val scanMode: ScanMode = ScanMode.INVENTORY_IN,
    val activeLocation: LocationDto? = null,
    val allLocations: List<LocationDto> = emptyList(),
    val scannedBarcode: String? = null,
    val lookedUpProduct: BarcodeLookupResultDto? = null,
    val scannedBatch: StockBatchDto? = null,
    val isLookupLoading: Boolean = false,
    val quantity: Double = 1.0,
    val expirationDate: String? = null,
    val isBottomSheetOpen: Boolean = false,
    val isPortionDialogOpen: Boolean = false,
    val createdPortionBatches: List<StockBatchDto> = emptyList(),
    val isLabelViewerOpen: Boolean = false,
    val serverBaseUrl: String = "https://inventory.example",
    val statusMessage: UiText? = null,
    val statusTone: ScanStatusTone = ScanStatusTone.SUCCESS,
    val pendingItem: BarcodeLookupResultDto? = null,
    val isWaitingForLocation: Boolean = false,
    val inspectedLocation: LocationDto? = null,
    val inspectedInventory: List<StockBatchDto> = emptyList(),
    val isLocationInspectionOpen: Boolean = false,
    val isInspectingLoading: Boolean = false,
    val isProductSearchOpen: Boolean = false,
    val productSearchQuery: String = "",
    val productSearchResults: List<ProductDto> = emptyList(),
    val isProductSearchLoading: Boolean = false
)
