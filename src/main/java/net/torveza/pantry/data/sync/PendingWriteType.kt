package net.torveza.pantry.data.sync

/**
 * Outbox op types.
 */
enum class PendingWriteType { SCAN_IN, SCAN_OUT, PORTION }
