/*
 * When invoked, stores the captured item in the shared state as the commit target; nothing here
 * clears it.
 */
package net.torveza.pantry.ui.staging

import androidx.compose.runtime.MutableState
import net.torveza.pantry.data.model.StagingItemDto

internal class SetCommitTargetAction(
    private val item: StagingItemDto,
    private val commitTargetItem: MutableState<StagingItemDto?>,
) : () -> Unit {
    override fun invoke() {
        commitTargetItem.value = item
    }
}
