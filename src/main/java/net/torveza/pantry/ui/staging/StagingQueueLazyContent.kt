/*
 * Emits the staging queue's rows into a lazy list: the class is itself a function over
 * LazyListScope, and on each call it reads a snapshot of the queue and adds one StagingItemCard
 * per item. Stable keys come from ItemKeyAt with StagingItemIdSelector, and content types come
 * from ItemContentTypeAt. Each card is wired with callbacks that set the commit or portion target
 * state for that item, and with a delete action that gets the repository, coroutine scope, context
 * and the shared loading, error, processed, queue and location states.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

internal class StagingQueueLazyContent(
    private val queueItemsState:           MutableState<List<StagingItemDto>>,
    private val showProcessedState:        MutableState<Boolean>,
    private val commitTargetItemState:     MutableState<StagingItemDto?>,
    private val portionTargetItemState:    MutableState<StagingItemDto?>,
    private val scope:                     CoroutineScope,
    private val repository:                PantryRepository,
    private val context:                   Context,
    private val isLoadingState:            MutableState<Boolean>,
    private val errorMessageState:         MutableState<String?>,
    private val locationsState:            MutableState<List<LocationDto>>,
) : (LazyListScope) -> Unit {
    // The key pieces are typed over Any?; the casts hold because items holds only StagingItemDto.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyListScope: LazyListScope) {
        // The list is read once so that count, key, contentType and content all index the same
        // list, even if queueItemsState is replaced later.
        val items = queueItemsState.value
        // Since count is items.size, every index passed to the lambdas lies in 0 until items.size,
        // and an empty queue emits no rows.
        lazyListScope.items(
            count       = items.size,
            key         = ItemKeyAt(StagingItemIdSelector as (Any?) -> Any?, items) as (Int) -> Any,
            contentType = ItemContentTypeAt(DefaultContentType, items),
        ) { index ->
            val item      = items[index]
            // Read inside the item content so each card gets the current show-processed flag.
            val processed = showProcessedState.value
            // Remembered per item so the card callbacks stay stable across recompositions
            val commit    = remember(item) { SetCommitTargetAction(item, commitTargetItemState) }
            val portion   = remember(item) { SetPortionTargetAction(item, portionTargetItemState) }
            // Unlike commit and portion, this is not wrapped in remember, so it is rebuilt with
            // the current item and states on every composition of the row.
            val delete    = stagingQueueDeleteAction(
                scope             = scope,
                repository        = repository,
                target            = item,
                context           = context,
                isLoadingState    = isLoadingState,
                errorMessageState = errorMessageState,
                showProcessedState = showProcessedState,
                queueItemsState   = queueItemsState,
                locationsState    = locationsState,
            )
            StagingItemCard(
                item           = item,
                showProcessed  = processed,
                onCommitTarget = commit,
                onPortionTarget = portion,
                onDelete       = delete,
            )
        }
    }
}
