package net.torveza.pantry.data.sync

import net.torveza.pantry.data.local.PendingWriteEntity

/**
 * Replays one queued op against the server.
 */
interface OutboxSender {
    /**
     * Returning normally means accepted; any throw is sorted by the drain.
     */
    suspend fun send(op: PendingWriteEntity)
}
