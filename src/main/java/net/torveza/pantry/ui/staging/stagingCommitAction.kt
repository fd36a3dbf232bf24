/*
 * Commits one staging queue item to stock by sending its chosen location, expiry date, quantity,
 * unit and notes to the repository in a single request, then reloading the queue through
 * refreshQueue. The caller runs it from a coroutine. Nothing is returned: every outcome goes into
 * the Compose states it is handed. Success clears the commit target, and failure sets a formatted
 * error message.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingCommitRequestDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

internal suspend fun stagingCommitAction(
    repository: PantryRepository,
    target: StagingItemDto,
    locId: Int,
    expDate: String,
    qty: Double,
    unit: String,
    notes: String,
    context: Context,
    commitTargetItemState: MutableState<StagingItemDto?>,
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    showProcessedState: MutableState<Boolean>,
    queueItemsState: MutableState<List<StagingItemDto>>,
    locationsState: MutableState<List<LocationDto>>,
) {
    try {
        repository.commitStagingItem(
            id = target.id,
            request = StagingCommitRequestDto(
                locationId     = locId,
                expirationDate = expDate,
                quantity       = qty,
                unit           = unit,
                notes          = notes,
            )
        )
        // The commit target is cleared only after the request succeeds. On failure it stays set
        // and only the error message changes.
        commitTargetItemState.value = null
        // This call sits inside the try, so an exception thrown from it is caught below and
        // reported as a commit error, even though the commit request itself has already gone
        // through.
        refreshQueue(scope, repository, context, isLoadingState, errorMessageState, showProcessedState, queueItemsState, locationsState)
    } catch (e: Exception) {
        // A missing exception message becomes an empty string, so the format argument is never
        // null.
        errorMessageState.value = context.getString(R.string.staging_error_commit, e.localizedMessage ?: "")
    }
}
