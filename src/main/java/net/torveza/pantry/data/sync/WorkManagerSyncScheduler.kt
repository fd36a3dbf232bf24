package net.torveza.pantry.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Runs [OutboxSyncWorker] through WorkManager, only while a network is connected. A one-off drain
 * already waiting is kept: it reads the queue when it runs, so it also sends the newer writes.
 */
class WorkManagerSyncScheduler(
    private val context: Context,
) : SyncScheduler {
    private val networkConstraint =
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    override fun schedule() {
        val request =
            OneTimeWorkRequestBuilder<OutboxSyncWorker>()
                .setConstraints(networkConstraint)
                .build()
        WorkManager.getInstance(context).enqueueUniqueWork(ONE_OFF_WORK, ExistingWorkPolicy.KEEP, request)
    }

    override fun schedulePeriodic() {
        val request =
            PeriodicWorkRequestBuilder<OutboxSyncWorker>(1, TimeUnit.HOURS)
                .setConstraints(networkConstraint)
                .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    companion object {
        const val ONE_OFF_WORK = "outbox-drain"
        const val PERIODIC_WORK = "outbox-drain-periodic"
    }
}
