/*
 * Drives the scanner screen by keeping one ScannerUiState in a StateFlow that the screen observes,
 * and by writing a new copy of it on each scan, user action or repository result. Each scanned
 * code is trimmed, classified by ScanRouting and sent to a setup, location, batch or product
 * handler. Product codes follow a two-stage flow: a barcode scan or a pick from the manual search
 * sets pendingItem. A later location QR scan or confirmWithActiveLocation then books that item in
 * or out at the location through PantryRepository. A location QR scanned with nothing pending
 * opens an inspection of that location's stock instead, and single units can be deducted from it.
 * The bottom-sheet path (executeScan) and the portioning dialog act on scannedBarcode and
 * activeLocation directly, and most repository failures become a statusMessage and tone rather
 * than propagating.
 */
package net.torveza.pantry.ui.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.api.ApiErrors
import net.torveza.pantry.data.api.CleartextServerUrlException
import net.torveza.pantry.data.model.BarcodeLookupResultDto
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.PortionBatchRequestDto
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.data.model.ScanInRequestDto
import net.torveza.pantry.data.model.ScanOutRequestDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.common.UiText

/**
 * Holds no screen state outside uiState except productSearchJob. Every state change replaces the
 * whole ScannerUiState via copy, so fields not named in a copy keep their current value.
 */
class ScannerViewModel(
    private val repository: PantryRepository,
) : ViewModel() {

    /**
     * Each update reads the current value and writes a copy. Code inside coroutines must therefore
     * re-read _uiState.value after every suspension instead of reusing an earlier snapshot, as
     * completePendingItemWithLocationQr does.
     */
    private val _uiState = MutableStateFlow(ScannerUiState())
    val uiState: StateFlow<ScannerUiState> = _uiState.asStateFlow()

    /**
     * The debounced search launched by setProductSearchQuery, kept so that a newer query,
     * selectSearchedProduct or dismissProductSearch can cancel it.
     */
    private var productSearchJob: Job? = null

    /**
     * Locations and the server URL start loading as soon as the view model is created, each in its
     * own coroutine, so the order in which they complete is not fixed.
     */
    init {
        loadLocations()
        observeServerUrl()
    }

    private fun observeServerUrl() {
        // Collects for the life of viewModelScope and mirrors each emitted URL into serverBaseUrl.
        viewModelScope.launch {
            repository.serverUrlFlow.collect { url ->
                _uiState.value = _uiState.value.copy(serverBaseUrl = url)
            }
        }
    }

    fun loadLocations() {
        viewModelScope.launch {
            try {
                val locations = repository.getLocations()
                _uiState.value = _uiState.value.copy(
                    allLocations = locations,
                    activeLocation = _uiState.value.activeLocation ?: locations.firstOrNull(),
                )
            } catch (e: Exception) {
                // On failure the previously loaded locations stay in place; only the status
                // changes.
                _uiState.value = _uiState.value.copy(statusMessage = UiText.res(R.string.scan_error_load_locations, ApiErrors.describe(e)), statusTone = ScanStatusTone.ERROR)
            }
        }
    }

    fun setScanMode(mode: ScanMode) {
        _uiState.value = _uiState.value.copy(scanMode = mode)
    }

    fun setActiveLocation(location: LocationDto) {
        _uiState.value = _uiState.value.copy(activeLocation = location)
    }

    fun onBarcodeDetected(barcode: String) {
        // Trimming happens once here, so every handler below receives the code without surrounding
        // whitespace.
        val trimmed = barcode.trim()
        when (ScanRouting.classify(trimmed)) {
            ScanTarget.SETUP -> handleSetupQrScanned(trimmed)
            ScanTarget.LOCATION -> handleLocationQrScanned(trimmed)
            ScanTarget.BATCH -> handleBatchQrScanned(trimmed)
            ScanTarget.PRODUCT -> handleProductBarcodeScanned(trimmed)
        }
    }

    private fun handleSetupQrScanned(qrTag: String) {
        viewModelScope.launch {
            try {
                when (val result = ScanRouting.checkSetupQr(qrTag)) {
                    is SetupQrResult.Rejected -> {
                        // A rejected setup code only shows its message; nothing is saved and
                        // locations are not reloaded.
                        _uiState.value = _uiState.value.copy(
                            statusMessage = result.message,
                            statusTone = ScanStatusTone.ERROR,
                        )
                    }
                    is SetupQrResult.Accepted -> {
                        // The server URL is saved before the API key, and loadLocations is called
                        // only after both saves return, so the reload starts after the new
                        // settings are stored.
                        repository.saveServerUrl(result.url)
                        repository.saveApiKey(result.token)
                        loadLocations()
                        _uiState.value = _uiState.value.copy(
                            statusMessage = UiText.res(R.string.scan_status_setup_done, result.url),
                            statusTone = ScanStatusTone.SUCCESS,
                        )
                    }
                }
            } catch (e: CleartextServerUrlException) {
                // Caught before the general Exception handler so that a cleartext URL gets its own
                // message instead of the generic setup error.
                _uiState.value = _uiState.value.copy(statusMessage = UiText.res(R.string.error_cleartext_server_url), statusTone = ScanStatusTone.ERROR)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    statusMessage = UiText.res(R.string.scan_error_setup_qr, ApiErrors.describe(e)),
                    statusTone = ScanStatusTone.ERROR,
                )
            }
        }
    }

    private fun handleLocationQrScanned(qrTag: String) {
        // pendingItem is read at scan time. While a product lookup is still running it is null, so
        // a location scanned in that window opens an inspection instead of completing the item.
        if (_uiState.value.pendingItem != null) {
            // Steg 3: bekreftelse av plassering
            completePendingItemWithLocationQr(qrTag)
        } else {
            // Steg 1: vedlikehold — forhåndsinspiser plasseringen
            inspectLocationFromQr(qrTag)
        }
    }

    /** Steg 3: registrer det ventende varemottaket på plasseringen det ble scannet mot. */
    private fun completePendingItemWithLocationQr(qrTag: String) {
        viewModelScope.launch {
            try {
                // The location is looked up by QR tag even when this is reached from
                // confirmWithActiveLocation, so the booking uses the repository's answer for that
                // tag.
                val location = repository.lookupLocationByQr(qrTag)
                // The pending item is read again after the location lookup has suspended. If it
                // was cancelled or already taken by an earlier confirmation in the meantime,
                // nothing is registered. Taking it clears it at once, so a second confirmation
                // cannot register it again. If the lookup throws, the catch below still clears it.
                val pending = _uiState.value.pendingItem ?: return@launch
                _uiState.value = _uiState.value.copy(pendingItem = null)
                // Quantity is read at completion time, so increments made by rescanning the same
                // product are included.
                val qty = _uiState.value.quantity
                // Whole numbers are shown without a fraction: 2.0 gives "2", while 1.5 stays
                // "1.5".
                val qtyFormatted = if (qty % 1.0 == 0.0) qty.toInt().toString() else qty.toString()

                // The mode is read now, not when the item was picked, so switching scan mode
                // between the two steps changes whether the item is booked in or out.
                if (_uiState.value.scanMode == ScanMode.INVENTORY_IN) {
                    repository.scanIn(
                        ScanInRequestDto(
                            ean = pending.ean,
                            locationId = location.id,
                            quantity = _uiState.value.quantity,
                            unit = pending.defaultUnit,
                            expirationDate = _uiState.value.expirationDate,
                            productName = pending.name,
                            productBrand = pending.brand,
                            productCategory = pending.category,
                            productImageUrl = pending.imageUrl,
                        ),
                    )
                    // After a successful booking, the scanned location becomes active and quantity
                    // and expiry reset for the next item.
                    _uiState.value = _uiState.value.copy(
                        activeLocation = location,
                        quantity = 1.0,
                        expirationDate = null,
                        isBottomSheetOpen = false,
                        statusMessage = UiText.res(R.string.scan_status_added, qtyFormatted, pending.name, location.name),
                        statusTone = ScanStatusTone.SUCCESS,
                        pendingItem = null,
                        isWaitingForLocation = false,
                    )
                } else {
                    val result = repository.scanOut(
                        ScanOutRequestDto(
                            ean = pending.ean,
                            locationId = location.id,
                            quantity = _uiState.value.quantity,
                            reason = "Forbruk",
                        ),
                    )
                    // A mealiePushStatus of ADDED picks the _shopping variant of the deduction
                    // string; any other status picks the plain one.
                    val status = if (mealiePushStatus(result) == MealiePushStatus.ADDED) R.string.scan_status_deducted_at_location_shopping else R.string.scan_status_deducted_at_location
                    val baseMessage = UiText.res(status, qtyFormatted, pending.name, location.name, result.remainingTotalStock.toString())
                    _uiState.value = _uiState.value.copy(
                        activeLocation = location,
                        quantity = 1.0,
                        expirationDate = null,
                        isBottomSheetOpen = false,
                        statusMessage = scanOutStatusMessage(baseMessage, result),
                        statusTone = scanStatusTone(result),
                        pendingItem = null,
                        isWaitingForLocation = false,
                    )
                }
            } catch (e: Exception) {
                // Any failure, including the location lookup, also drops the pending item and the
                // waiting flag, so the user starts again from step 1.
                val failure = writeFailureStatus(e, R.string.scan_error_register_at_location)
                _uiState.value = _uiState.value.copy(
                    isBottomSheetOpen = false,
                    statusMessage = failure.message,
                    statusTone = failure.tone,
                    pendingItem = null,
                    isWaitingForLocation = false,
                )
            }
        }
    }

    /**
     * Steg 1 (vedlikehold): forhåndsinspiser plasseringen bak [qrTag].
     * Utfører IKKE en mengdeendring — viser heller plasseringen sammen med sin beholdning.
     */
    private fun inspectLocationFromQr(qrTag: String) {
        viewModelScope.launch {
            try {
                // The inspection sheet opens in its loading state before the network calls, and
                // any earlier status message is cleared.
                _uiState.value = _uiState.value.copy(
                    statusMessage = null,
                    isLocationInspectionOpen = true,
                    isInspectingLoading = true,
                )
                val location = repository.lookupLocationByQr(qrTag)
                // The inventory fetch needs the id returned by the lookup, so the two calls run in
                // sequence.
                val inventory = repository.getInventory(location.id)
                // Inspecting also makes this location the active one, and later calls to
                // confirmWithActiveLocation and executeScan use it.
                _uiState.value = _uiState.value.copy(
                    activeLocation = location,
                    inspectedLocation = location,
                    inspectedInventory = inventory,
                    isInspectingLoading = false,
                )
            } catch (e: Exception) {
                // Every failure, from either the lookup or the inventory fetch, is reported as an
                // unknown location QR and closes the sheet.
                _uiState.value = _uiState.value.copy(
                    isLocationInspectionOpen = false,
                    isInspectingLoading = false,
                    statusMessage = UiText.res(R.string.scan_error_location_qr_unknown, qrTag),
                    statusTone = ScanStatusTone.ERROR,
                )
            }
        }
    }

    /** Trekker ut én enhet fra en batch på den inspiserte plasseringen og laster beholdningen på nytt. */
    fun deductFromInspectedLocation(batch: StockBatchDto) {
        viewModelScope.launch {
            try {
                // A batch with no product or no EAN gives a blank string. In that case no scan-out
                // request is sent and result stays null.
                val ean = batch.product?.ean.orEmpty()
                val result = if (ean.isNotBlank()) {
                    repository.scanOut(
                        ScanOutRequestDto(
                            ean = ean,
                            locationId = batch.locationId,
                            quantity = 1.0,
                            reason = "Forbruk",
                        ),
                    )
                } else {
                    null
                }
                // The inventory is reloaded in both cases, so the sheet shows the repository's
                // current quantities.
                val inventory = repository.getInventory(batch.locationId)
                val name = batch.product?.name
                // Elvis binds tighter than if-else here. A known product name gives the named
                // message, and a null name gives the generic one.
                val baseMessage = if (name != null) UiText.res(R.string.scan_status_deducted_one, name) else null
                    ?: UiText.res(R.string.scan_status_deducted_one_generic)
                _uiState.value = _uiState.value.copy(
                    inspectedInventory = inventory,
                    statusMessage = if (result != null) scanOutStatusMessage(baseMessage, result) else baseMessage,
                    statusTone = if (result != null) scanStatusTone(result) else ScanStatusTone.SUCCESS,
                )
            } catch (e: Exception) {
                val failure = writeFailureStatus(e, R.string.scan_error_deduct)
                // A failure leaves the inspected inventory as it was.
                _uiState.value = _uiState.value.copy(statusMessage = failure.message, statusTone = failure.tone)
            }
        }
    }

    fun openProductSearch() {
        _uiState.value = _uiState.value.copy(
            isProductSearchOpen = true,
        )
    }

    fun dismissProductSearch() {
        // Cancelling first stops a search that is still in its 300 ms wait from sending a request
        // after the sheet closes.
        productSearchJob?.cancel()
        _uiState.value = _uiState.value.copy(
            isProductSearchOpen = false,
            productSearchQuery = "",
            productSearchResults = emptyList(),
            isProductSearchLoading = false,
        )
    }

    fun setProductSearchQuery(query: String) {
        // The query is stored at once, so the field shows every keystroke even though the search
        // itself is delayed.
        _uiState.value = _uiState.value.copy(productSearchQuery = query)
        // Each keystroke cancels the previous job, which debounces the search. If "m", "me" and
        // "mel" are typed less than 300 ms apart, only the "mel" job gets past its delay, so only
        // one request is sent.
        productSearchJob?.cancel()
        // A blank query clears the results at once and sends no request.
        if (query.isBlank()) {
            _uiState.value = _uiState.value.copy(
                productSearchResults = emptyList(),
                isProductSearchLoading = false,
            )
            return
        }
        productSearchJob = viewModelScope.launch {
            delay(300)
            // Loading is shown only once the 300 ms wait has passed without cancellation.
            _uiState.value = _uiState.value.copy(isProductSearchLoading = true)
            try {
                // The trimmed query is sent, while the untrimmed text stays in productSearchQuery.
                val results = repository.getProducts(query.trim())
                _uiState.value = _uiState.value.copy(
                    productSearchResults = results,
                    isProductSearchLoading = false,
                )
            } catch (ce: CancellationException) {
                throw ce // a newer query, a choice or a dismiss cancelled this search: no error
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    productSearchResults = emptyList(),
                    isProductSearchLoading = false,
                    statusMessage = UiText.res(R.string.scan_error_search, e.localizedMessage.orEmpty()),
                    statusTone = ScanStatusTone.ERROR,
                )
            }
        }
    }

    /**
     * Steg 1 (søk): sett varen valgt fra manuelt søk som det ventende elementet, uten
     * strekkodeoppslag.
     */
    fun selectSearchedProduct(product: ProductDto) {
        // The chosen product becomes both lookedUpProduct and pendingItem, and its EAN becomes
        // scannedBarcode. Step 3 and executeScan can then proceed without a barcode lookup.
        val candidate = product.toScanCandidate()
        // Only the status string depends on the mode here; the booking direction is decided when
        // the location is confirmed.
        val statusRes = if (_uiState.value.scanMode == ScanMode.INVENTORY_IN)
            R.string.scan_status_step1_selected_in
        else
            R.string.scan_status_step1_selected_out

        // Cancels any search still waiting or running, since the sheet is closed and its fields
        // are cleared below.
        productSearchJob?.cancel()
        _uiState.value = _uiState.value.copy(
            scannedBarcode = candidate.ean,
            lookedUpProduct = candidate,
            scannedBatch = null,
            isLookupLoading = false,
            isProductSearchOpen = false,
            isProductSearchLoading = false,
            productSearchQuery = "",
            productSearchResults = emptyList(),
            pendingItem = candidate,
            isWaitingForLocation = true,
            quantity = 1.0,
            statusMessage = UiText.res(statusRes, candidate.name),
            statusTone = ScanStatusTone.SUCCESS,
        )
    }

    /** Slipp det ventende elementet fra steg 3. */
    fun cancelPendingItem() {
        // Only the step-3 fields are reset; lookedUpProduct and scannedBarcode are kept.
        _uiState.value = _uiState.value.copy(
            pendingItem = null,
            isWaitingForLocation = false,
            quantity = 1.0,
            expirationDate = null,
            statusMessage = UiText.res(R.string.scan_status_cancelled),
            statusTone = ScanStatusTone.SUCCESS,
        )
    }

    /**
     * Bekreft plasseringen i steg 3 ved å bruke den aktive plasseringen.
     * Gjenbruker [completePendingItemWithLocationQr] ved å sende i gjeldende plasseringens QR-tag.
     */
    fun confirmWithActiveLocation() {
        val active = _uiState.value.activeLocation
        // With no active location, the user is told to pick or scan one and nothing is sent.
        if (active == null) {
            _uiState.value = _uiState.value.copy(
                statusMessage = UiText.res(R.string.scan_error_pick_or_scan_location),
                statusTone = ScanStatusTone.ERROR,
            )
            return
        }
        // Goes through the same path as a scanned location QR, including the lookup by QR tag and
        // the guard against confirming twice.
        completePendingItemWithLocationQr(active.qrTag)
    }

    fun dismissLocationInspection() {
        _uiState.value = _uiState.value.copy(
            isLocationInspectionOpen = false,
            inspectedLocation = null,
            inspectedInventory = emptyList(),
        )
    }

    private fun handleBatchQrScanned(qrTag: String) {
        viewModelScope.launch {
            try {
                // An unknown tag, or any other failure in the fetch, gives the unknown batch QR
                // message.
                val batch = repository.lookupBatchByQr(qrTag)
                // A batch QR always switches to INVENTORY_OUT and opens the bottom sheet, with the
                // quantity preset to the whole batch quantity. executeScan would deduct that full
                // amount unless it is adjusted.
                _uiState.value = _uiState.value.copy(
                    scanMode = ScanMode.INVENTORY_OUT,
                    scannedBarcode = qrTag,
                    scannedBatch = batch,
                    lookedUpProduct = BarcodeLookupResultDto(
                        ean = batch.product?.ean ?: qrTag,
                        name = batch.product?.name ?: "Porsjonspose",
                        brand = batch.product?.brand,
                        category = batch.product?.category,
                        image_url = batch.product?.imageUrl,
                        default_unit = batch.unit,
                        source = "batch_qr",
                        requiresManualEntry = true,
                    ),
                    quantity = batch.quantity,
                    statusMessage = UiText.res(R.string.scan_status_batch_recognised, batch.product?.name ?: "", batch.quantity.toString(), batch.unit),
                    statusTone = ScanStatusTone.SUCCESS,
                    isBottomSheetOpen = true,
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    statusMessage = UiText.res(R.string.scan_error_batch_qr_unknown, qrTag),
                    statusTone = ScanStatusTone.ERROR,
                )
            }
        }
    }

    private fun handleProductBarcodeScanned(barcode: String) {
        // Re-scan of the produkt som allerede er ventende i steg 3 → øk mengden i stedet for
        // å slå opp på nytt.
        val pending = _uiState.value.pendingItem
        // Only an exact EAN match with the pending item counts as a rescan. A different product
        // starts a new lookup, whose result replaces the pending item.
        if (pending != null && pending.ean == barcode) {
            // For example, a pending quantity of 1.0 becomes 2.0 and is shown as "2".
            val newQty = _uiState.value.quantity + 1.0
            val qtyFormatted = if (newQty % 1.0 == 0.0) newQty.toInt().toString() else newQty.toString()
            _uiState.value = _uiState.value.copy(
                quantity = newQty,
                statusMessage = UiText.res(R.string.scan_status_quantity_increased, qtyFormatted, pending.name),
                statusTone = ScanStatusTone.SUCCESS,
            )
            return
        }
        // isWaitingForLocation is set now, but pendingItem is set only after the lookup returns. A
        // second scan of the same code during the lookup therefore starts another lookup instead
        // of raising the quantity.
        _uiState.value = _uiState.value.copy(
            isLookupLoading = true,
            scannedBarcode = barcode,
            scannedBatch = null,
            quantity = 1.0,
            isWaitingForLocation = true,
            statusMessage = UiText.res(R.string.scan_status_looking_up),
            statusTone = ScanStatusTone.SUCCESS,
        )
        viewModelScope.launch {
            // The try is an expression, so product is always set, either to the lookup result or
            // to the placeholder, and the code below runs in both cases.
            val product = try {
                repository.lookupBarcode(barcode)
            } catch (e: Exception) {
                // Oppslag feilet — bruk en plassholder basert på EAN.
                BarcodeLookupResultDto(
                    ean = barcode,
                    name = "Vare ($barcode)",
                    source = "unknown",
                )
            }
            // The step-1 message uses the mode read when the lookup returns.
            val statusRes = if (_uiState.value.scanMode == ScanMode.INVENTORY_IN)
                R.string.scan_status_step1_scanned_in
            else
                R.string.scan_status_step1_scanned_out

            _uiState.value = _uiState.value.copy(
                isLookupLoading = false,
                lookedUpProduct = product,
                // Vareinformasjonen går direkte i ventende element (steg 3).
                pendingItem = product,
                statusMessage = UiText.res(statusRes, product.name),
                statusTone = ScanStatusTone.SUCCESS,
            )
        }
    }

    fun adjustQuantity(delta: Double) {
        val current = _uiState.value.quantity
        // Quantity never drops below 0.5. At 1.0, a delta of -1.0 gives 0.0, which is raised to
        // 0.5; there is no upper bound.
        val newQty = (current + delta).coerceAtLeast(0.5)
        _uiState.value = _uiState.value.copy(quantity = newQty)
    }

    fun setExpirationDate(date: String?) {
        // Null clears the expiry. The string is later placed into ScanInRequestDto as it is.
        _uiState.value = _uiState.value.copy(expirationDate = date)
    }

    fun openDetailBottomSheet() {
        _uiState.value = _uiState.value.copy(isBottomSheetOpen = true)
    }

    fun dismissBottomSheet() {
        _uiState.value = _uiState.value.copy(isBottomSheetOpen = false)
    }

    fun openPortionDialog() {
        // Opening the portion dialog closes the bottom sheet, so the two are not shown together.
        _uiState.value = _uiState.value.copy(isBottomSheetOpen = false, isPortionDialogOpen = true)
    }

    fun dismissPortionDialog() {
        _uiState.value = _uiState.value.copy(isPortionDialogOpen = false)
    }

    fun confirmPortioning(
        count: Int,
        portionQuantity: Double,
        unit: String,
        notes: String?,
        expirationDate: String?,
    ) {
        // State is read once here, so changes made after the call do not affect the request.
        val state = _uiState.value
        // A missing barcode or active location makes the call return silently, with no status
        // message.
        val barcode = state.scannedBarcode ?: return
        val product = state.lookedUpProduct
        val location = state.activeLocation ?: return

        viewModelScope.launch {
            try {
                // Product fields come from lookedUpProduct when present and are sent as null
                // otherwise.
                val response = repository.portionInventory(
                    PortionBatchRequestDto(
                        ean = barcode,
                        locationId = location.id,
                        count = count,
                        portionQuantity = portionQuantity,
                        unit = unit,
                        expirationDate = expirationDate,
                        notes = notes,
                        productName = product?.name,
                        productBrand = product?.brand,
                        productCategory = product?.category,
                        productImageUrl = product?.imageUrl,
                    )
                )
                // On success the dialog closes and the label viewer opens with the created
                // batches. The message reports their count, for example 3 when three batches are
                // returned.
                _uiState.value = _uiState.value.copy(
                    isPortionDialogOpen = false,
                    createdPortionBatches = response.batches,
                    isLabelViewerOpen = true,
                    statusMessage = UiText.res(R.string.scan_status_portions_created, response.batches.size, response.product.name),
                    statusTone = ScanStatusTone.SUCCESS,
                )
            } catch (e: Exception) {
                val failure = writeFailureStatus(e, R.string.scan_error_portioning)
                _uiState.value = _uiState.value.copy(isPortionDialogOpen = false, statusMessage = failure.message, statusTone = failure.tone)
            }
        }
    }

    fun dismissLabelViewer() {
        _uiState.value = _uiState.value.copy(isLabelViewerOpen = false)
    }

    fun executeScan() {
        // Inputs come from a snapshot taken before the coroutine starts, while results are written
        // into the state current at that time.
        val state = _uiState.value
        // Without a scanned barcode nothing happens and no status is shown.
        val barcode = state.scannedBarcode ?: return
        val product = state.lookedUpProduct

        viewModelScope.launch {
            try {
                if (state.scanMode == ScanMode.INVENTORY_IN) {
                    val location = state.activeLocation
                    // INVENTORY_IN cannot proceed without an active location; the return sits
                    // inside the launched coroutine, so no request is made.
                    if (location == null) {
                        _uiState.value = _uiState.value.copy(
                            statusMessage = UiText.res(R.string.scan_error_pick_location),
                            statusTone = ScanStatusTone.ERROR,
                        )
                        return@launch
                    }
                    // With no looked-up product or default unit, the unit falls back to "stk", and
                    // the product fields are sent as null.
                    val result = repository.scanIn(
                        ScanInRequestDto(
                            ean = barcode,
                            locationId = location.id,
                            quantity = state.quantity,
                            unit = product?.defaultUnit ?: "stk",
                            expirationDate = state.expirationDate,
                            productName = product?.name,
                            productBrand = product?.brand,
                            productCategory = product?.category,
                            productImageUrl = product?.imageUrl,
                        )
                    )
                    // Success also clears pendingItem and the waiting flag, so any step-3 flow in
                    // progress ends here too. The location name comes from the result and is empty
                    // when the result has none.
                    _uiState.value = _uiState.value.copy(
                        quantity = 1.0,
                        expirationDate = null,
                        isBottomSheetOpen = false,
                        pendingItem = null,
                        isWaitingForLocation = false,
                        statusMessage = UiText.res(R.string.scan_status_added, state.quantity.toString(), result.product.name, result.location?.name ?: ""),
                        statusTone = ScanStatusTone.SUCCESS,
                    )
                } else {
                    // Plasseringen kan være null ved uttak.
                    val locId = state.activeLocation?.id
                    val result = repository.scanOut(
                        ScanOutRequestDto(
                            ean = barcode,
                            locationId = locId,
                            quantity = state.quantity,
                            reason = "Forbruk",
                        )
                    )
                    // Same ADDED check as the location path, choosing the _shopping variant of the
                    // deduction string.
                    val actionStatus = if (mealiePushStatus(result) == MealiePushStatus.ADDED) R.string.scan_status_deducted_shopping else R.string.scan_status_deducted
                    val baseMessage = UiText.res(actionStatus, state.quantity.toString(), result.product.name, result.remainingTotalStock.toString())
                    _uiState.value = _uiState.value.copy(
                        quantity = 1.0,
                        expirationDate = null,
                        isBottomSheetOpen = false,
                        pendingItem = null,
                        isWaitingForLocation = false,
                        statusMessage = scanOutStatusMessage(baseMessage, result),
                        statusTone = scanStatusTone(result),
                    )
                }
            } catch (e: Exception) {
                // A failure closes the sheet and drops any pending item, just as a success does.
                val failure = writeFailureStatus(e, R.string.scan_error_register)
                _uiState.value = _uiState.value.copy(
                    isBottomSheetOpen = false,
                    pendingItem = null,
                    isWaitingForLocation = false,
                    statusMessage = failure.message,
                    statusTone = failure.tone,
                )
            }
        }
    }
}
