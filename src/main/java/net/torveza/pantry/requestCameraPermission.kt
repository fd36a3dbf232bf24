/*
 * Starts the system request for camera permission only while the given state says permission is
 * not granted, and otherwise does nothing.
 */
package net.torveza.pantry

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

fun requestCameraPermission(
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    cameraPermission: MutableState<Boolean>,
) {
    if (!cameraPermission.value) {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
