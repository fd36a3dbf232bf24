/*
 * Writes a permission request's result into Compose state, so readers of that state recompose.
 */
package net.torveza.pantry

import androidx.compose.runtime.MutableState

class PermissionResultHandler(private val hasCameraPermission: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        hasCameraPermission.value = granted
    }
}
