package net.torveza.pantry.ui.products

import kotlin.jvm.internal.Lambda
import net.torveza.pantry.data.model.ProductDto

/**
 * Maps a list index to its item's key; the index must be within items.
 */
internal class ItemKeyLookup(private val key: Function1<ProductDto, Any?>, private val items: List<ProductDto>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key.invoke(items[p1])
    }
}
