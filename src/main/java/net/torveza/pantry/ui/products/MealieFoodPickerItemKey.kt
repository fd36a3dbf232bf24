package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.MealieFoodDto

internal class MealieFoodPickerItemKey(
    private val key: (MealieFoodDto).() -> Any?,
    private val items: List<MealieFoodDto> ,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index lies outside items.
     */
    override fun invoke(index: Int): Any? {
        val key = key
        val items = items
        val item = items[index]
        val itemKey = key(item)
        return itemKey
    }
}
