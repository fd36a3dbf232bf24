package net.torveza.pantry.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import net.torveza.pantry.MainActivity
import net.torveza.pantry.R
import net.torveza.pantry.data.model.StockBatchDto

/** Channel the expiry digest posts on. */
const val EXPIRY_CHANNEL_ID = "expiry"

/** Deep link that opens the Expiring screen. */
const val EXPIRING_DEEP_LINK = "pantry://expiring"

private const val EXPIRY_NOTIFICATION_ID = 1

/** Creates the channel the expiry digest posts on, named and described for the system settings. */
fun createExpiryNotificationChannel(context: Context) {
    val channel =
        NotificationChannel(
            EXPIRY_CHANNEL_ID,
            context.getString(R.string.expiry_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = context.getString(R.string.expiry_channel_description)
        }
    NotificationManagerCompat.from(context).createNotificationChannel(channel)
}

/** The runtime permission (API 33+) is granted and the user has not turned notifications off. */
fun canPostNotifications(context: Context): Boolean {
    val permitted =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    return permitted && NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/** True for the expiring deep link, with or without a trailing slash or query. */
fun isExpiringDeepLink(uri: String): Boolean =
    uri.trim().substringBefore('?').trimEnd('/').equals(EXPIRING_DEEP_LINK, ignoreCase = true)

/** Posts one notification for [items]; tapping it opens MainActivity on the expiring deep link. */
internal fun postExpiryNotification(
    context: Context,
    items: List<StockBatchDto>,
) {
    if (!canPostNotifications(context)) return
    val title =
        if (items.size == 1) {
            context.getString(R.string.expiry_notification_title_one)
        } else {
            context.getString(R.string.expiry_notification_title_many, items.size)
        }
    val body =
        items.joinToString(", ") {
            it.product?.name ?: context.getString(R.string.expiry_notification_body_unnamed)
        }
    val open =
        PendingIntent.getActivity(
            context,
            0,
            Intent(Intent.ACTION_VIEW, Uri.parse(EXPIRING_DEEP_LINK), context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    val notification =
        NotificationCompat.Builder(context, EXPIRY_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
    NotificationManagerCompat.from(context).notify(EXPIRY_NOTIFICATION_ID, notification)
}
