/*
 * Wraps refreshQueue as a no-argument callback so a UI element can trigger a reload. Each call
 * forwards the same captured scope, repository, context and shared states. Unlike the show and
 * hide actions, it checks no state before calling.
 */
package net.torveza.pantry.ui.staging

import android.content.Context
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.repository.PantryRepository

internal class RefreshQueueAction(
    private val scope: CoroutineScope,
    private val repository: PantryRepository,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val showProcessed: MutableState<Boolean>,
    private val queueItems: MutableState<List<StagingItemDto>>,
    private val locations: MutableState<List<LocationDto>>,
) : () -> Unit {
    override fun invoke() {
        refreshQueue(scope, repository, context, isLoading, errorMessage, showProcessed, queueItems, locations)
    }
}
