package net.torveza.pantry.ui.locations

/**
 * Ignores the item and always returns null, so no item gets its own key.
 */
internal fun locationDetailNullKey(item: Any?): Nothing? = null
