package net.torveza.pantry.ui.scanner

import java.net.URLDecoder

import net.torveza.pantry.R
import net.torveza.pantry.ui.common.UiText

/**
 * Classification and parsing of decoded scan payloads.
 */
object ScanRouting {

    private const val SETUP_PREFIX = "pantry://setup?"

    /**
     * Identifies what kind of barcode was decoded: a setup QR
     * (`pantry://setup…`), a location QR (`pantry://loc/<slug>` or shortcut
     * `loc:<slug>`), a batch QR (`pantry://batch/<id>`), or a product barcode.
     */
    fun classify(barcode: String): ScanTarget {
        val trimmed = barcode.trim()
        return when {
            trimmed.startsWith("pantry://setup", ignoreCase = true) -> ScanTarget.SETUP
            trimmed.startsWith("pantry://loc/") || trimmed.startsWith("loc:") -> ScanTarget.LOCATION
            trimmed.startsWith("pantry://batch/") -> ScanTarget.BATCH
            else -> ScanTarget.PRODUCT
        }
    }

    /**
     * Parses a `pantry://setup?url=…&token=…` QR. Values are URL-decoded and
     * trimmed; a trailing slash on [SetupQrParams.url] is dropped.
     */
    fun parseSetupQr(qrTag: String): SetupQrParams {
        val trimmed = qrTag.trim()
        if (!trimmed.startsWith(SETUP_PREFIX, ignoreCase = true)) {
            return SetupQrParams(url = null, token = null)
        }
        val params = trimmed.substring(SETUP_PREFIX.length)
            .split("&")
            .filter { it.isNotBlank() }
            .associate { pair ->
                val key = pair.substringBefore('=')
                // A pair without '=' gets an empty value; for a repeated key, the last one wins.
                val raw = pair.substringAfter('=', "")
                // Only values are decoded; keys are matched raw and case-sensitively.
                key to decode(raw)
            }
        return SetupQrParams(
            url = params["url"]?.trim()?.trimEnd('/'),
            token = params["token"]?.trim(),
        )
    }

    /**
     * Accepts a setup QR carrying both url and token; rejects an incomplete one.
     */
    fun checkSetupQr(qrTag: String): SetupQrResult {
        val params = parseSetupQr(qrTag)
        val url = params.url
        val token = params.token
        // The explicit null checks let url and token pass to Accepted as non-null.
        return if (params.isComplete && url != null && token != null) {
            SetupQrResult.Accepted(url, token)
        } else {
            SetupQrResult.Rejected(
                message = UiText.res(R.string.scan_error_setup_qr_incomplete),
            )
        }
    }

    /** URL-decodes [raw], returning it unchanged when decoding fails. */
    private fun decode(raw: String): String = try {
        // '+' decodes to a space; a malformed '%' escape throws, and the raw text is kept.
        URLDecoder.decode(raw, "UTF-8")
    } catch (e: Exception) {
        raw
    }
}
