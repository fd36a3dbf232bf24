/*
 * Runs one asynchronous load of the staging queue and the locations into state holders the caller
 * owns. isLoading is set before the requests and cleared in finally, so the spinner ends after
 * both success and failure.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

/**
 * Returns at once; the load runs on scope. It fetches the pending items, or the processed ones
 * while showProcessed holds true, together with the locations the commit and portion dialogs
 * offer. A failure keeps the old lists and reaches the screen only through errorMessage.
 */
internal fun refreshQueue(
    scope: CoroutineScope,
    repository: PantryRepository,
    context: Context,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    showProcessed: MutableState<Boolean>,
    queueItems: MutableState<List<StagingItemDto>>,
    locations: MutableState<List<LocationDto>>,
) {
    scope.launch {
        isLoading.value = true
        errorMessage.value = null
        try {
            // showProcessed is read when the coroutine runs, so the filter is whatever the holder
            // contains at that moment.
            queueItems.value = repository.getStagingQueue(if (showProcessed.value) "processed" else "pending")
            locations.value = repository.getLocations()
        } catch (e: Exception) {
            // A null localizedMessage becomes an empty detail in the formatted text.
            errorMessage.value = context.getString(R.string.staging_error_load, e.localizedMessage ?: "")
        } finally {
            isLoading.value = false
        }
    }
}
