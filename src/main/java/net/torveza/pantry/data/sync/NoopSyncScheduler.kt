package net.torveza.pantry.data.sync

/** Scheduler that schedules nothing. */
object NoopSyncScheduler : SyncScheduler {
    /**
     * Both methods return immediately without queuing any work.
     */
    override fun schedule() = Unit
    override fun schedulePeriodic() = Unit
}
