package net.torveza.pantry.notifications

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Unique name of the digest work; a digest and the one it chains after share it. */
const val EXPIRY_DIGEST_WORK = "expiry-digest"

/** Runs [ExpiryDigestWorker] once a day through WorkManager. */
class WorkManagerExpiryDigestScheduler(
    private val context: Context,
) : ExpiryDigestScheduler {
    override fun scheduleNext() = enqueueExpiryDigest(context, ExistingWorkPolicy.KEEP)

    override fun cancel() {
        WorkManager.getInstance(context).cancelUniqueWork(EXPIRY_DIGEST_WORK)
    }
}

/**
 * Queues a digest a day from now, when a network is connected. The running digest passes
 * APPEND_OR_REPLACE, since KEEP would see itself and queue nothing.
 */
internal fun enqueueExpiryDigest(
    context: Context,
    policy: ExistingWorkPolicy,
) {
    val request =
        OneTimeWorkRequestBuilder<ExpiryDigestWorker>()
            .setInitialDelay(1, TimeUnit.DAYS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .build()
    WorkManager.getInstance(context).enqueueUniqueWork(EXPIRY_DIGEST_WORK, policy, request)
}
