/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package net.torveza.pantry.ui.staging

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
