package net.torveza.pantry.data.sync

/** Schedules background drains of the pending-write outbox. */
interface SyncScheduler {
    /** A one-off drain, requested whenever a write has been queued. */
    fun schedule()

    /** The periodic drain that picks up whatever is left. */
    fun schedulePeriodic()
}
