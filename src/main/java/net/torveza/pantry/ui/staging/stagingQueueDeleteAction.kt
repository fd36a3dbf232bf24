package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

/**
 * The card's own action: deleting its item from the queue, then reloading the queue.
 */
internal fun stagingQueueDeleteAction(
    scope: CoroutineScope,
    repository: PantryRepository,
    target: StagingItemDto,
    context: Context,
    isLoadingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    showProcessedState: MutableState<Boolean>,
    queueItemsState: MutableState<List<StagingItemDto>>,
    locationsState: MutableState<List<LocationDto>>,
): () -> Unit = DeleteStagingItemAction(
    scope,
    repository,
    target,
    context,
    isLoadingState,
    errorMessageState,
    showProcessedState,
    queueItemsState,
    locationsState,
)
