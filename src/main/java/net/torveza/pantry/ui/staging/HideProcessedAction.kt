/*
 * Switches the staging list from showing processed items to hiding them, then reloads the queue
 * through refreshQueue with the updated flag.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

internal class HideProcessedAction(
    private val showProcessed: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repository: PantryRepository,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val queueItems: MutableState<List<StagingItemDto>>,
    private val locations: MutableState<List<LocationDto>>,
) : () -> Unit {
    override fun invoke() {
        // Acts only on a real change: if processed items are already hidden, nothing happens and
        // no reload starts.
        if (showProcessed.value) {
            // The flag is written before refreshQueue runs, and refreshQueue receives this same
            // state object.
            showProcessed.value = false
            refreshQueue(scope, repository, context, isLoading, errorMessage, showProcessed, queueItems, locations)
        }
    }
}
