/*
 * Maps a list index to the key of the item at that index by calling key on items[i]; an
 * out-of-range index throws.
 */
package net.torveza.pantry.ui.locations

internal fun <T> locationDetailKeyLookup(key: (T) -> Any, items: List<T>, i: Int): Any = key(items[i])
