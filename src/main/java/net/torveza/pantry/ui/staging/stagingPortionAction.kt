/*
 * Splits one staging queue item into a number of equal portions stored as separate batches, then
 * reloads the queue and hands the created batches to onShowLabels. The location is read from the
 * shared selected-location state at the moment of the call rather than passed in, so the caller
 * must set that state first. As with the commit action, results go only into the given Compose
 * states: a failure sets a formatted error message and leaves the portion target set.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.model.StagingPortionRequestDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.data.repository.PantryRepository

internal suspend fun stagingPortionAction(
    repository: PantryRepository,
    target: StagingItemDto,
    count: Int,
    portionQty: Double,
    unit: String,
    expDate: String,
    notes: String,
    onShowLabels: (List<StockBatchDto>) -> Unit,
    context: Context,
    selectedLocationIdState: MutableIntState,
    portionTargetItemState: MutableState<StagingItemDto?>,
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    showProcessedState: MutableState<Boolean>,
    queueItemsState: MutableState<List<StagingItemDto>>,
    locationsState: MutableState<List<LocationDto>>,
) {
    try {
        val response = repository.portionStagingItem(
            id = target.id,
            request = StagingPortionRequestDto(
                locationId = selectedLocationIdState.intValue,
                count      = count,
                portionQuantity = portionQty,
                unit       = unit,
                expirationDate = expDate,
                notes      = notes,
            )
        )
        // The target is cleared and the queue refreshed before labels are shown. If that throws,
        // no labels are shown.
        portionTargetItemState.value = null
        refreshQueue(scope, repository, context, isLoadingState, errorMessageState, showProcessedState, queueItemsState, locationsState)
        // Labels appear only when the response has batches. An empty list leaves the screen as it
        // is.
        if (response.batches.isNotEmpty()) {
            onShowLabels(response.batches)
        }
    } catch (e: Exception) {
        // Any failure ends here, including one from refreshQueue or onShowLabels. It is reported
        // with the exception message, or with an empty string when there is none.
        errorMessageState.value = context.getString(R.string.staging_error_portion, e.localizedMessage ?: "")
    }
}
