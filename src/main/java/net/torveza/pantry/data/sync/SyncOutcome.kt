package net.torveza.pantry.data.sync

/** Result of one background sync pass; see [syncOutbox]. */
enum class SyncOutcome { DONE, RETRY }
