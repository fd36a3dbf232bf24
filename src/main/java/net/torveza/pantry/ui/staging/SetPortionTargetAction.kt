/*
 * When invoked, stores the captured item in the shared state as the portion target; nothing here
 * clears it.
 */
package net.torveza.pantry.ui.staging

import androidx.compose.runtime.MutableState
import net.torveza.pantry.data.model.StagingItemDto

internal class SetPortionTargetAction(
    private val item: StagingItemDto,
    private val portionTargetItem: MutableState<StagingItemDto?>,
) : () -> Unit {
    override fun invoke() {
        portionTargetItem.value = item
    }
}
