package net.torveza.pantry.notifications

/** Days ahead the digest looks when none is stored; the default SettingsUiState shows. */
const val DEFAULT_EXPIRY_THRESHOLD_DAYS = 3

/** The threshold days the settings offer. */
val EXPIRY_THRESHOLD_DAYS_RANGE = 1..30

/** The stored threshold, or the default when none is stored, kept within the offered range. */
fun expiryThresholdDays(days: Int?): Int =
    (days ?: DEFAULT_EXPIRY_THRESHOLD_DAYS).coerceIn(EXPIRY_THRESHOLD_DAYS_RANGE)
