package net.torveza.pantry.ui.scanner

import net.torveza.pantry.ui.common.UiText

/** Outcome of validating a setup QR payload. */
sealed interface SetupQrResult {
    /**
     * Unlike SetupQrParams, both url and token here are non-null.
     */
    data class Accepted(
        val url: String,
        val token: String,
    ) : SetupQrResult

    data class Rejected(val message: UiText) : SetupQrResult
}
