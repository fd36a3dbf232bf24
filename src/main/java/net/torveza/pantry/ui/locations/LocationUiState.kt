/*
 * Holds the locations screen's state as one immutable value; its defaults describe a screen that
 * is loading, with no error, no selection, empty lists and every dialog closed.
 */
package net.torveza.pantry.ui.locations

import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.common.UiText

/**
 * Every nullable field defaults to null, so queuedOfflineCount can keep "no count yet" apart from
 * a real count of zero.
 */
data class LocationUiState(
    val isLoading: Boolean = true,
    val errorMessage: UiText? = null,
    val locationTree: List<LocationTreeNodeDto> = emptyList(),
    val selectedLocation: LocationTreeNodeDto? = null,
    val itemsInSelectedLocation: List<StockBatchDto> = emptyList(),
    val isAddLocationDialogOpen: Boolean = false,
    val showQrDialogForLocation: LocationTreeNodeDto? = null,
    val serverBaseUrl: String = "",
    val snackbarMessage: UiText? = null,
    val queuedOfflineCount: Int? = null,
    val renamingLocation: LocationTreeNodeDto? = null,
    val deletingLocation: LocationTreeNodeDto? = null,
    val editingBatch: StockBatchDto? = null,
)
