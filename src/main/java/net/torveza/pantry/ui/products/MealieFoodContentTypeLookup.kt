/*
 * Maps a list position to the content type computed for the item at that position; the index must
 * lie within items, or the list lookup fails.
 */
package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.MealieFoodDto

internal class MealieFoodContentTypeLookup(
    private val contentType: (MealieFoodDto).() -> Any?,
    private val items: List<MealieFoodDto> ,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
