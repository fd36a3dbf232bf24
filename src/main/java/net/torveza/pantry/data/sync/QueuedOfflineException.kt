package net.torveza.pantry.data.sync

import java.io.IOException

/**
 * Signals that a stock movement was parked in the local outbox instead of sent.
 * [pendingCount] is the number of waiting rows.
 */
class QueuedOfflineException(
    val pendingCount: Int,
    cause: Throwable,
) : IOException("Stock movement queued offline ($pendingCount waiting)", cause)
