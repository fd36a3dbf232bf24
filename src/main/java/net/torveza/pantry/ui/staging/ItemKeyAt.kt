/*
 * Turns a per-item key function into a lookup by list index.
 */
package net.torveza.pantry.ui.staging

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
