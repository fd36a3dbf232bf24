/*
 * Returns null for every item, so all items share one content type.
 */
package net.torveza.pantry.ui.products

internal object NullContentType : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
