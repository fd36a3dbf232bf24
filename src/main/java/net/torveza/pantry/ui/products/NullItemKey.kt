package net.torveza.pantry.ui.products

import kotlin.jvm.internal.Lambda

/**
 * Gives null for any item, so every row shares one content type.
 */
internal object NullItemKey: Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
