package net.torveza.pantry.data.sync

import kotlinx.coroutines.flow.Flow
import net.torveza.pantry.data.local.OutboxDao
import net.torveza.pantry.data.local.PendingWriteEntity

/** The outbox queue kept in Room. */
class RoomOutboxQueue(
    private val dao: OutboxDao,
) : OutboxQueue {
    override fun pendingCount(): Flow<Int> = dao.pendingCount()

    override suspend fun pendingCountNow(): Int = dao.pendingCountNow()

    // Every type of this identity's rows, so each queued write is replayed.
    override suspend fun pendingForIdentity(identity: String): List<PendingWriteEntity> =
        dao.pendingOfEveryTypeForIdentity(identity)

    override suspend fun foreignPendingCount(identity: String): Int = dao.foreignPendingCount(identity)

    override suspend fun adoptLegacy(identity: String) = dao.adoptLegacy(identity)

    override suspend fun delete(seq: Long) = dao.delete(seq)

    override suspend fun enqueue(op: PendingWriteEntity): Long = dao.insert(op)
}
