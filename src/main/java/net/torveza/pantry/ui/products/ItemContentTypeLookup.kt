/*
 * Maps a lazy-list index to its product and returns the content type the given function computes
 * for it.
 */
package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.ProductDto

internal class ItemContentTypeLookup(
    private val contentType: (ProductDto) -> Any?,
    private val items: List<ProductDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
