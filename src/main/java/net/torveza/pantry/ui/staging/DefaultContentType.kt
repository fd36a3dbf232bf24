/*
 * A stateless singleton function; every reference shares one instance and ignores its argument.
 */
package net.torveza.pantry.ui.staging

/**
 * Yields null for any input, and its Nothing? return type permits no other result.
 */
object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
