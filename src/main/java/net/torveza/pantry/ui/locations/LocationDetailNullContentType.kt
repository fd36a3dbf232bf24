package net.torveza.pantry.ui.locations

/**
 * Ignores the item and always returns null, so no item gets its own content type.
 */
internal fun locationDetailNullContentType(item: Any?): Nothing? = null
