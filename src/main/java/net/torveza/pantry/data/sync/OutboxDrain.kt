package net.torveza.pantry.data.sync

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Serialises drain passes so two passes never replay the same rows at once. */
private val drainMutex = Mutex()

/**
 * Replays the pending-write outbox against the server, strictly serially and in queue order.
 * The queue is scoped per credential [identity]: rows written by other pantries are neither sent
 * nor deleted but are still counted into [DrainSummary.foreign]. Rows written before
 * identity scoping (legacy rows) are adopted by the credential currently in use.
 *
 * Per-op semantics: a transient reject ([isTransient]) STOPS the drain in place, leaving every
 * row intact, so a transient op is never skipped. Every other rejection is DISCARDED: the op can
 * only ever fail again, so retrying it would block the whole queue.
 *
 * Holds the drain mutex for the whole call. An empty [identity] yields a default summary.
 */
suspend fun drainOutbox(
    identity: String,
    queue: OutboxQueue,
    sender: OutboxSender,
): DrainSummary {
    drainMutex.withLock {
        if (identity.isEmpty()) return DrainSummary()
        var sent = 0
        var discarded = 0
        var stoppedTransient = false
        // Runs before the first read so legacy rows are replayed in this same pass.
        queue.adoptLegacy(identity)
        while (true) {
            // The head is re-read after every step: a deleted row exposes the next one, a row
            // enqueued mid-pass is picked up, and a row left after a transient stop stays first
            // for the next pass.
            val op = queue.pendingForIdentity(identity).firstOrNull() ?: break
            // A failed send is captured rather than thrown, so it can be sorted as transient or
            // permanent below.
            val failure = runCatching { sender.send(op) }.exceptionOrNull()
            when {
                failure == null -> {
                    queue.delete(op.seq)
                    sent++
                }
                isTransient(failure) -> {
                    stoppedTransient = true
                    break
                }
                else -> {
                    // Without this delete the same op would stay at the head and be re-sent
                    // forever.
                    queue.delete(op.seq)
                    discarded++
                }
            }
        }
        return DrainSummary(sent, discarded, stoppedTransient, queue.foreignPendingCount(identity))
    }
}

/**
 * One sync pass, used by the background [OutboxSyncWorker]. Never lets an exception escape: any
 * failure, including cancellation, becomes RETRY.
 *
 * - DONE  — no credential identity, nothing is pending, or the drain finished (ops sent or
 *           discarded); foreign rows (another pantry's) are not our business.
 * - RETRY — a transient server error stopped the drain, or the pass failed; try again later.
 */
suspend fun syncOutbox(
    identity: String,
    queue: OutboxQueue,
    sender: OutboxSender,
): SyncOutcome {
    if (identity.isEmpty()) return SyncOutcome.DONE
    return try {
        // Counts every identity, so a queue holding only foreign rows still runs a drain that
        // sends nothing and ends DONE.
        if (queue.pendingCountNow() == 0) SyncOutcome.DONE
        else if (drainOutbox(identity, queue, sender).stoppedTransient) SyncOutcome.RETRY
        else SyncOutcome.DONE
    } catch (_: Throwable) {
        // A stray failure (store/crypto) leaves the rows intact for the next pass — never drop
        // user writes on an exception.
        SyncOutcome.RETRY
    }
}
