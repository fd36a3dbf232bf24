package net.torveza.pantry.data.sync

import kotlinx.coroutines.flow.Flow
import net.torveza.pantry.data.local.PendingWriteEntity

/**
 * The outbox's durable queue, narrowed to the operations the drain replay needs.
 */
interface OutboxQueue {
    /** Reactive total pending count (all identities). */
    fun pendingCount(): Flow<Int>

    /** Current number of pending rows across every identity. */
    suspend fun pendingCountNow(): Int

    /** This pantry's rows, oldest first. */
    suspend fun pendingForIdentity(identity: String): List<PendingWriteEntity>

    /** Other pantries' rows — counted, never replayed. */
    suspend fun foreignPendingCount(identity: String): Int

    /** Assign the legacy cohort to [identity]. */
    suspend fun adoptLegacy(identity: String)

    /** Remove one send-attempted row by seq (sent or discarded — both need deletion). */
    suspend fun delete(seq: Long)

    /** Durable append on enqueue. */
    suspend fun enqueue(op: PendingWriteEntity): Long
}
