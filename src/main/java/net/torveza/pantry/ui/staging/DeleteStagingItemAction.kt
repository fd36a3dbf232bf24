/*
 * Deletes one staging item in the background when invoked as a plain no-argument callback, such as
 * a click handler. The action only captures its collaborators and hands them to
 * DeleteStagingItemJob. That job does the delete, the follow-up queue refresh and the error
 * reporting against the same shared states.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

internal class DeleteStagingItemAction(
    private val scope: CoroutineScope,
    private val repository: PantryRepository,
    private val item: StagingItemDto,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val showProcessed: MutableState<Boolean>,
    private val queueItems: MutableState<List<StagingItemDto>>,
    private val locations: MutableState<List<LocationDto>>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once and the job runs later in this coroutine, so a failure reaches
        // the UI through errorMessage rather than the caller.
        scope.launch {
            DeleteStagingItemJob(
                repository,
                item,
                context,
                scope,
                isLoading,
                errorMessage,
                showProcessed,
                queueItems,
                locations
            ).run()
        }
    }
}
