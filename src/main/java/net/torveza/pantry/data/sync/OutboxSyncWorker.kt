package net.torveza.pantry.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import net.torveza.pantry.PantryApplication

/**
 * Background replay of the pending-write outbox via [syncOutbox]; a transient failure returns
 * `Result.retry()` so WorkManager tries again later.
 *
 * The repository is fetched through [PantryApplication] in [doWork].
 */
class OutboxSyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // This cast sits outside syncOutbox's catch, so its failure escapes doWork.
        val repo = (applicationContext as PantryApplication).repository
        // The repository itself acts as the sender.
        return when (syncOutbox(repo.credentialIdentity(), repo.outbox, repo)) {
            // Leftover foreign rows do not keep this work scheduled.
            SyncOutcome.DONE -> Result.success()
            // WorkManager re-runs the work later under its backoff policy.
            SyncOutcome.RETRY -> Result.retry()
        }
    }
}
