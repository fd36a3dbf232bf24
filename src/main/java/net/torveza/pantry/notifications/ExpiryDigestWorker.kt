package net.torveza.pantry.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkerParameters
import net.torveza.pantry.PantryApplication

/**
 * Posts the expiry digest: the items expiring within the threshold days, in one notification.
 * While notifications are enabled, the next digest is queued behind this one; a failed fetch
 * returns `Result.retry()` so WorkManager tries again later.
 *
 * The repository is fetched through [PantryApplication] in [doWork].
 */
class ExpiryDigestWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val repo = (applicationContext as PantryApplication).repository
        // Turning notifications off cancels the digest; this run may already have started.
        if (!repo.expiryNotificationsEnabled()) return Result.success()
        val items =
            try {
                repo.getExpiringSoon(repo.expiryNotificationDays())
            } catch (_: Exception) {
                return Result.retry()
            }
        if (items.isNotEmpty()) postExpiryNotification(applicationContext, items)
        enqueueExpiryDigest(applicationContext, ExistingWorkPolicy.APPEND_OR_REPLACE)
        return Result.success()
    }
}
