package net.torveza.pantry.data.api

/**
 * True if [url] targets a plain-HTTP (cleartext) endpoint.
 */
fun isCleartextServerUrl(url: String): Boolean =
    url.trim().lowercase().startsWith("http://")
