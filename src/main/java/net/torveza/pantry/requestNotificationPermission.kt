/*
 * Asks for notification permission only on Android 13 and above, where POST_NOTIFICATIONS is a
 * runtime permission, and only when canPostNotifications reports that the app cannot post yet.
 */
package net.torveza.pantry

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import net.torveza.pantry.notifications.canPostNotifications

fun requestNotificationPermission(
    activity: MainActivity,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !canPostNotifications(activity)) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
