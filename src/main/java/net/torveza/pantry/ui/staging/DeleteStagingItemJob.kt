/*
 * Removes one staging item through the repository and then reloads the queue via refreshQueue,
 * passing along every shared state it holds. run suspends, so it must be called from a coroutine.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

internal class DeleteStagingItemJob(
    private val repository: PantryRepository,
    private val item: StagingItemDto,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val showProcessed: MutableState<Boolean>,
    private val queueItems: MutableState<List<StagingItemDto>>,
    private val locations: MutableState<List<LocationDto>>,
) {
    suspend fun run() {
        try {
            // The reload only happens when the delete returns normally; if deleteStagingItem
            // throws, refreshQueue is skipped and queueItems keeps its old contents.
            repository.deleteStagingItem(item.id)
            refreshQueue(scope, repository, context, isLoading, errorMessage, showProcessed, queueItems, locations)
        } catch (e: Exception) {
            // A null localizedMessage becomes an empty string, so the formatted error text still
            // receives its argument.
            errorMessage.value = context.getString(R.string.staging_error_delete, e.localizedMessage ?: "")
        }
    }
}
