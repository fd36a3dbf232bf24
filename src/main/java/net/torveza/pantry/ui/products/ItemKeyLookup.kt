/*
 * Returns the key the given function computes for the product at a lazy-list index.
 */
package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.ProductDto

internal class ItemKeyLookup(private val key: (ProductDto) -> Any?, private val items: List<ProductDto>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
