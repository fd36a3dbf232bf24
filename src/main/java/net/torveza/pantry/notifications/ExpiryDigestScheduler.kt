package net.torveza.pantry.notifications

/** Schedules the expiry digest notification. */
interface ExpiryDigestScheduler {
    /** Queues the next digest; one already waiting stays. */
    fun scheduleNext()

    /** Drops the waiting digest. */
    fun cancel()
}
