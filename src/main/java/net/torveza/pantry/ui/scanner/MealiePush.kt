package net.torveza.pantry.ui.scanner

import net.torveza.pantry.R
import net.torveza.pantry.data.model.ScanResponseDto
import net.torveza.pantry.ui.common.UiText

/**
 * Reads the Mealie push status from the response. When the status is neither
 * "added" nor "failed", falls back to `autoAddedToMealieShoppingList`.
 */
fun mealiePushStatus(response: ScanResponseDto): MealiePushStatus =
    when (response.mealiePushStatus.trim().lowercase()) {
        // Matching ignores case and surrounding whitespace, so " Added " maps to ADDED.
        MealiePushStatus.ADDED.name.lowercase() -> MealiePushStatus.ADDED
        MealiePushStatus.FAILED.name.lowercase() -> MealiePushStatus.FAILED
        else -> if (response.autoAddedToMealieShoppingList) {
            // Any other status string, including an empty one, defers to the boolean flag.
            MealiePushStatus.ADDED
        } else {
            MealiePushStatus.NOT_NEEDED
        }
    }

/** The trimmed failure reason, or null when the push did not fail or gave no reason. */
fun mealiePushFailureReason(response: ScanResponseDto): String? =
    if (mealiePushStatus(response) == MealiePushStatus.FAILED) {
        // A blank reason becomes null, so the caller shows the generic message instead.
        response.mealiePushReason?.trim()?.takeIf(String::isNotEmpty)
    } else {
        null
    }

/** Warning rather than success when the Mealie push failed. */
fun scanStatusTone(response: ScanResponseDto): ScanStatusTone =
    if (mealiePushStatus(response) == MealiePushStatus.FAILED) {
        ScanStatusTone.WARNING
    } else {
        ScanStatusTone.SUCCESS
    }

/**
 * Appends the Mealie failure message to [base] when the Mealie push failed.
 */
fun scanOutStatusMessage(base: UiText, response: ScanResponseDto): UiText {
    // Statuses other than FAILED return base unchanged.
    if (mealiePushStatus(response) != MealiePushStatus.FAILED) return base
    val reason = mealiePushFailureReason(response)
    val failure = if (reason != null) {
        UiText.res(R.string.scan_status_push_failed, reason)
    } else {
        UiText.res(R.string.scan_status_push_failed_generic)
    }
    // The failure text always follows base and never replaces it.
    return UiText.Joined(listOf(base, failure))
}
