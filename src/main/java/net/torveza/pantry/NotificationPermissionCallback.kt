/*
 * Callback for a permission result that accepts the granted flag and ignores it.
 */
package net.torveza.pantry

object NotificationPermissionCallback : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {}
}
