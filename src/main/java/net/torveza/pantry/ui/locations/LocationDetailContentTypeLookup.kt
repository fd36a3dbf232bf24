/*
 * Maps a list index to the content type of the item at that index; an out-of-range index throws.
 */
package net.torveza.pantry.ui.locations

internal fun <T> locationDetailContentTypeLookup(contentType: (T) -> Any?, items: List<T>, i: Int): Any? =
    contentType(items[i])
