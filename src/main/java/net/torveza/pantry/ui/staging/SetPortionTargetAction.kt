package net.torveza.pantry.ui.staging

import net.torveza.pantry.data.model.StagingItemDto

/**
 * Captures one item. Each invocation stores it as the portion target, overwriting any earlier
 * choice.
 */
internal class SetPortionTargetAction(
    private val item: StagingItemDto,
    private val portionTargetItem: androidx.compose.runtime.MutableState<StagingItemDto?>,
) : () -> Unit {
    override fun invoke() {
        portionTargetItem.value = item
    }
}
