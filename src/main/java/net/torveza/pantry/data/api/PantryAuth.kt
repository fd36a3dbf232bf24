package net.torveza.pantry.data.api

import java.net.URI
import okhttp3.Request

/**
 * Credential-scoping logic for outgoing API requests.
 *
 * [authorize] adds the `Authorization: Bearer <key>` header **only** when the
 * request targets the configured pantry server — matched on host. Requests to
 * other hosts are passed through untouched. A blank key is also a pass-through.
 */
object PantryAuth {

    fun authorize(request: Request, serverUrl: String, apiKey: String): Request {
        // Trimmed, so a whitespace-only key counts as blank.
        val token = apiKey.trim()
        if (token.isBlank() || !isPantryHost(request.url.toString(), serverUrl)) {
            return request
        }
        return request.newBuilder()
            .header("Authorization", "Bearer $token")
            .build()
    }

    private fun isPantryHost(requestUrl: String, serverUrl: String): Boolean {
        val pantryHost = hostOf(serverUrl) ?: return false
        val requestHost = hostOf(requestUrl) ?: return false
        return requestHost.equals(pantryHost, ignoreCase = true)
    }

    private fun hostOf(url: String): String? =
        try {
            // Unparseable or scheme-less input such as a.example yields no host, so no key is
            // sent.
            URI(url.trim()).host?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
}
