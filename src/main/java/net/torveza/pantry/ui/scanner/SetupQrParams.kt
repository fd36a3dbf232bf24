package net.torveza.pantry.ui.scanner

/** Decoded setup QR payload: Mealie base URL plus an API token. */
data class SetupQrParams(
    val url: String? = null,
    val token: String? = null,
) {
    val isComplete: Boolean
        get() = !url.isNullOrBlank()
            && !token.isNullOrBlank()
            && (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true))
}
