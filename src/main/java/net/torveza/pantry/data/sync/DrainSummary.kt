package net.torveza.pantry.data.sync

/** Counts from one drain pass. */
data class DrainSummary(
    val sent: Int = 0,
    val discarded: Int = 0,
    val stoppedTransient: Boolean = false,
    val foreign: Int = 0,
)
