/*
 * Backs the locations screen with one LocationUiState flow that the UI observes. It loads the
 * location tree and each location's stock batches from PantryRepository. Dialogs such as rename,
 * delete, QR, add location and batch edit open when a nullable field or flag is set, and close
 * when it is cleared. Each network action runs in viewModelScope, writes its outcome into the
 * state with copy, and after a successful change reloads the tree, or the tree and the selected
 * inventory. Load and create failures go to errorMessage, and most other failures go to
 * snackbarMessage.
 */
package net.torveza.pantry.ui.locations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationCreateDto
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.LocationType
import net.torveza.pantry.data.model.LocationUpdateDto
import net.torveza.pantry.data.model.ScanOutRequestDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.data.model.StockBatchUpdateDto
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.data.sync.QueuedOfflineException
import net.torveza.pantry.ui.common.UiText

class LocationViewModel(private val repository: PantryRepository) : ViewModel() {

    /**
     * Every update reads the current value and replaces it with a copy, so fields not named in a
     * copy keep what they held.
     */
    private val _uiState = MutableStateFlow(LocationUiState())
    val uiState: StateFlow<LocationUiState> = _uiState.asStateFlow()

    /**
     * Both calls only launch coroutines, so the tree load and the server URL collection run side
     * by side and neither waits for the other.
     */
    init {
        loadLocations()
        observeServerUrl()
    }

    private fun observeServerUrl() {
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope, and each emitted URL overwrites only
            // serverBaseUrl.
            repository.serverUrlFlow.collect { serverUrl ->
                _uiState.value = _uiState.value.copy(serverBaseUrl = serverUrl)
            }
        }
    }

    fun loadLocations() {
        viewModelScope.launch {
            // Clearing errorMessage here also removes a message left by an earlier failed load or
            // createLocation.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val tree = repository.getLocationTree()
                _uiState.value = _uiState.value.copy(locationTree = tree, isLoading = false)
            } catch (e: Exception) {
                // On failure the previously loaded locationTree is kept, and a null
                // localizedMessage becomes an empty format argument.
                _uiState.value = _uiState.value.copy(
                    errorMessage = UiText.res(R.string.locations_error_load, e.localizedMessage ?: ""),
                    isLoading = false
                )
            }
        }
    }

    fun selectLocation(location: LocationTreeNodeDto) {
        // The selection and spinner are set before the fetch starts, so the UI switches to the
        // chosen location at once.
        _uiState.value = _uiState.value.copy(
            selectedLocation = location, 
            isLoading = true
        )
        
        viewModelScope.launch {
            try {
                val batches = repository.getInventory(location.id)
                // This drops a stale result. For example, if A is selected and then B, and A's
                // fetch returns after B was chosen, the ids differ and A's batches are discarded.
                // isLoading then stays true until B's fetch finishes.
                if (_uiState.value.selectedLocation?.id != location.id) return@launch
                _uiState.value = _uiState.value.copy(
                    itemsInSelectedLocation = batches,
                    isLoading = false
                )
            } catch (e: Exception) {
                // A failed inventory fetch shows an empty list with the error in the snackbar, and
                // the selection is kept.
                if (_uiState.value.selectedLocation?.id != location.id) return@launch
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    itemsInSelectedLocation = emptyList(),
                    snackbarMessage = UiText.res(R.string.locations_error_load, e.localizedMessage ?: "")
                )
            }
        }
    }

    /**
     * The snackbar shows quantity.toInt(), so a deduction of 1.5 is reported as 1.
     */
    fun deductBatch(batch: StockBatchDto, quantity: Double = 1.0) {
        val ean = batch.product?.ean
        // A batch whose product is null or has a blank EAN cannot be scanned out, so no request is
        // sent.
        if (ean.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(
                snackbarMessage = UiText.res(R.string.locations_error_no_barcode)
            )
            return
        }

        viewModelScope.launch {
            try {
                // The reason is a fixed string, and the scan-out is tied to the batch's own
                // location.
                val response = repository.scanOut(
                    ScanOutRequestDto(
                        ean = ean,
                        quantity = quantity,
                        reason = "Forbruk",
                        locationId = batch.locationId
                    )
                )
                
                // Refresh both inventory and tree
                val updatedInventory = repository.getInventory(batch.locationId)
                // The inventory is refetched for batch.locationId rather than for the selected
                // location, and that list replaces itemsInSelectedLocation.
                val tree = repository.getLocationTree()
                
                _uiState.value = _uiState.value.copy(
                    locationTree = tree,
                    itemsInSelectedLocation = updatedInventory,
                    snackbarMessage = UiText.res(R.string.locations_deducted, quantity.toInt(), response.product.name)
                )
            } catch (e: QueuedOfflineException) {
                // Operation was queued offline; only the pending count is shown
                _uiState.value = _uiState.value.copy(
                    queuedOfflineCount = e.pendingCount
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    snackbarMessage = UiText.res(R.string.locations_error_deduct, e.localizedMessage ?: "")
                )
            }
        }
    }

    /**
     * One dismissal clears both the message and the offline queue count.
     */
    fun dismissSnackbar() {
        _uiState.value = _uiState.value.copy(snackbarMessage = null, queuedOfflineCount = null)
    }

    fun clearSelection() {
        // An in-flight selectLocation fetch is not cancelled here, but its result is dropped
        // because the id check in selectLocation no longer matches a null selection.
        _uiState.value = _uiState.value.copy(
            selectedLocation = null,
            itemsInSelectedLocation = emptyList()
        )
    }

    fun onAction(action: LocationAction) {
        // The tree cards send only id and name, so the node is looked up in the loaded tree,
        // sub-locations included.
        val location = _uiState.value.locationTree.flattenTree()
            .firstOrNull { it.id == action.id } ?: return
        when (action) {
            is LocationAction.RenameClick -> startRenaming(location)
            is LocationAction.QrClick -> showQrDialog(location)
            is LocationAction.DeleteClick -> confirmDeleteLocation(location)
        }
    }

    fun startRenaming(location: LocationTreeNodeDto) {
        _uiState.value = _uiState.value.copy(renamingLocation = location)
    }

    fun cancelRenaming() {
        _uiState.value = _uiState.value.copy(renamingLocation = null)
    }

    /**
     * The name is trimmed for both the request and the snackbar, and a null description stays null
     * instead of becoming empty.
     */
    fun renameLocation(locationId: Int, name: String, description: String?) {
        viewModelScope.launch {
            try {
                repository.updateLocation(
                    locationId,
                    LocationUpdateDto(
                        name = name.trim(),
                        description = description?.trim(),
                    )
                )
                // The dialog closes on success and on failure alike, so a failed rename has to be
                // started again.
                _uiState.value = _uiState.value.copy(
                    renamingLocation = null,
                    snackbarMessage = UiText.res(R.string.locations_saved, name.trim())
                )
                // The reload runs only after a successful update, and it sets isLoading while it
                // fetches the fresh tree.
                loadLocations()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    renamingLocation = null,
                    snackbarMessage = UiText.res(R.string.locations_error_save, e.localizedMessage ?: "")
                )
            }
        }
    }

    fun confirmDeleteLocation(location: LocationTreeNodeDto) {
        _uiState.value = _uiState.value.copy(deletingLocation = location)
    }

    fun cancelDeleteLocation() {
        _uiState.value = _uiState.value.copy(deletingLocation = null)
    }

    fun deleteLocation(location: LocationTreeNodeDto) {
        viewModelScope.launch {
            try {
                repository.deleteLocation(location.id)
                // The selection is cleared only when the deleted node itself was selected, so a
                // selected sub-location of a deleted parent stays selected.
                val newSelected = if (_uiState.value.selectedLocation?.id == location.id)
                    null else _uiState.value.selectedLocation
                _uiState.value = _uiState.value.copy(
                    selectedLocation = newSelected,
                    deletingLocation = null,
                    snackbarMessage = UiText.res(R.string.locations_deleted, location.name)
                )
                // The tree is reloaded only after the server accepted the delete, so a failed
                // delete leaves the tree as it was.
                loadLocations()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    deletingLocation = null,
                    snackbarMessage = UiText.res(R.string.locations_error_delete, e.localizedMessage ?: "")
                )
            }
        }
    }

    fun startEditingBatch(batch: StockBatchDto) {
        _uiState.value = _uiState.value.copy(editingBatch = batch)
    }

    fun cancelEditingBatch() {
        _uiState.value = _uiState.value.copy(editingBatch = null)
    }

    /**
     * editingBatch is cleared in both outcomes, which closes the edit dialog whether or not the
     * save worked.
     */
    fun saveBatch(batchId: Int, update: StockBatchUpdateDto) {
        viewModelScope.launch {
            try {
                val updated = repository.updateBatch(batchId, update)
                // The name comes from the batch the server returns. When that batch has no product
                // name, the unnamed message is used instead.
                _uiState.value = _uiState.value.copy(
                    editingBatch = null,
                    snackbarMessage = updated.product?.name
                        ?.let { UiText.res(R.string.locations_batch_updated, it) }
                        ?: UiText.res(R.string.locations_batch_updated_unnamed)
                )
                // The refresh runs in the same coroutine, so it starts only after the success
                // message has been posted.
                refreshAfterBatchChange()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    editingBatch = null,
                    snackbarMessage = UiText.res(R.string.locations_error_update, e.localizedMessage ?: "")
                )
            }
        }
    }

    fun deleteBatch(batch: StockBatchDto) {
        viewModelScope.launch {
            try {
                repository.deleteBatch(batch.id)
                // The name comes from the batch passed in, because the delete call's result is not
                // used.
                _uiState.value = _uiState.value.copy(
                    editingBatch = null,
                    snackbarMessage = batch.product?.name
                        ?.let { UiText.res(R.string.locations_batch_deleted, it) }
                        ?: UiText.res(R.string.locations_batch_deleted_unnamed)
                )
                refreshAfterBatchChange()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    editingBatch = null,
                    snackbarMessage = UiText.res(R.string.locations_error_delete, e.localizedMessage ?: "")
                )
            }
        }
    }

    /** Oppdaterer treet + valgt lokasjons inventar uten å vise loading-indikator. */
    private suspend fun refreshAfterBatchChange() {
        // The selection is read once, before the network calls, so the inventory fetched is the
        // one for the location selected when the refresh began.
        val selected = _uiState.value.selectedLocation
        try {
            // The tree is fetched first, and if it throws, the inventory is not requested and the
            // state stays unchanged.
            val tree = repository.getLocationTree()
            // With no selection the list becomes empty and only the tree is fetched.
            val inventory = selected?.let { repository.getInventory(it.id) } ?: emptyList()
            _uiState.value = _uiState.value.copy(
                locationTree = tree,
                itemsInSelectedLocation = inventory
            )
        } catch (e: Exception) {
            // Stille feil for bakgrunnsoppfrisking — brukeren har allerede
            // sett suksess/feil-meldingen for selve handlingen.
        }
    }

    fun showQrDialog(location: LocationTreeNodeDto) {
        _uiState.value = _uiState.value.copy(showQrDialogForLocation = location)
    }

    fun dismissQrDialog() {
        _uiState.value = _uiState.value.copy(showQrDialogForLocation = null)
    }

    fun openAddLocationDialog() {
        _uiState.value = _uiState.value.copy(isAddLocationDialogOpen = true)
    }

    fun dismissAddLocationDialog() {
        _uiState.value = _uiState.value.copy(isAddLocationDialogOpen = false)
    }

    /**
     * A blank description becomes null, while the name is sent as given, without the trimming that
     * renameLocation applies.
     */
    fun createLocation(name: String, parentId: Int?, type: LocationType, description: String? = null) {
        viewModelScope.launch {
            try {
                repository.createLocation(
                    LocationCreateDto(
                        name = name,
                        description = description?.takeIf { it.isNotBlank() },
                        parentId = parentId,
                        type = type
                    )
                )
                // The dialog is closed only after the server accepts the create, and the tree
                // reload then shows the new location.
                dismissAddLocationDialog()
                loadLocations()
            } catch (e: Exception) {
                // A create failure goes to errorMessage, not snackbarMessage, and the add dialog
                // stays open so the input can be retried.
                _uiState.value = _uiState.value.copy(
                    errorMessage = UiText.res(R.string.locations_error_create, e.localizedMessage ?: "")
                )
            }
        }
    }
}

/** Every node of the tree, each parent before its sub-locations. */
internal fun List<LocationTreeNodeDto>.flattenTree(): List<LocationTreeNodeDto> =
    flatMap { listOf(it) + it.children.flattenTree() }
