package net.torveza.pantry.data.api

/**
 * Thrown when a server URL to be stored uses cleartext (`http://`).
 */
class CleartextServerUrlException(val url: String) :
    IllegalArgumentException(
        "Refusing to store a cleartext server URL: $url",
    )
