package net.torveza.pantry.ui.scanner

import net.torveza.pantry.R
import net.torveza.pantry.data.api.ApiErrors
import net.torveza.pantry.data.sync.QueuedOfflineException
import net.torveza.pantry.ui.common.UiText

/**
 * Maps a write failure to its status-line message and tone. A write queued for
 * offline sync reports the pending count as a warning; other failures use
 * [fallbackRes] with the described error.
 */
fun writeFailureStatus(error: Throwable, fallbackRes: Int): WriteFailureStatus =
    if (error is QueuedOfflineException) {
        // A queued write can still sync later, so it warns instead of erroring; the message
        // carries the pending count.
        WriteFailureStatus(
            message = UiText.res(R.string.scan_status_queued_offline, error.pendingCount),
            tone = ScanStatusTone.WARNING,
        )
    } else {
        // fallbackRes receives the described error as its one format argument.
        WriteFailureStatus(
            message = UiText.res(fallbackRes, ApiErrors.describe(error)),
            tone = ScanStatusTone.ERROR,
        )
    }
