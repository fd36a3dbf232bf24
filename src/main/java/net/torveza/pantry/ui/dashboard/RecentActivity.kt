/*
 * Formatting helpers for the dashboard's recent-activity section. They map audit action strings to
 * string resources, render quantities and signed changes, and convert timestamps to a short local
 * form. optionalSection runs a fetch and returns a fallback value if it throws.
 */
package net.torveza.pantry.ui.dashboard

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import net.torveza.pantry.R

internal fun auditActionLabelRes(action: String): Int {
    // Lowercasing first lets "SCAN_IN" and "scan_in" match the same entry.
    return when (action.lowercase()) {
        "scan_in" -> R.string.audit_action_scan_in
        "scan_out" -> R.string.audit_action_scan_out
        "adjust" -> R.string.audit_action_adjust
        "move" -> R.string.audit_action_move
        else -> R.string.audit_action_unknown
    }
}

internal fun formatQuantity(value: Double): String {
    val intValue = value.toLong()
    // Whole values lose the decimal part, so 3.0 gives "3" while 2.5 stays "2.5".
    return if (value == intValue.toDouble()) intValue.toString() else value.toString()
}

internal fun formatQuantityChange(change: Double): String {
    val base = formatQuantity(change)
    // Only positive changes get an explicit plus. -2.0 gives "-2" and 0.0 gives "0".
    return if (change > 0.0) "+$base" else base
}

private val activityTimeFormat = DateTimeFormatter.ofPattern("dd.MM HH:mm")

internal fun formatAuditTimestamp(
    timestamp: String,
    zone: ZoneId = ZoneId.systemDefault(),
): String =
    try {
        // Parse with the explicit offset and convert to the given zone.
        OffsetDateTime.parse(timestamp).atZoneSameInstant(zone).format(activityTimeFormat)
    } catch (e: Exception) {
        // Tolerate a zone-less fallback, treating it as UTC.
        try {
            LocalDateTime.parse(timestamp)
                .atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(zone)
                .format(activityTimeFormat)
        } catch (e: Exception) {
            // If neither format parses, the raw string is shown unchanged.
            timestamp
        }
    }

internal suspend fun <T> optionalSection(
    fallback: T,
    fetch: suspend () -> T,
): T = try {
    fetch()
} catch (e: Exception) {
    fallback
}
