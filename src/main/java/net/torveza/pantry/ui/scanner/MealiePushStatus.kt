package net.torveza.pantry.ui.scanner

/** Outcome of the Mealie shopping-list push reported by a scan response. */
enum class MealiePushStatus {
    /**
     * Used when the status is unrecognised and the auto-added flag is false.
     */
    NOT_NEEDED,
    ADDED,
    FAILED,
}
