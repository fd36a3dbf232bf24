package net.torveza.pantry.data.sync

import java.io.IOException
import kotlinx.serialization.SerializationException
import retrofit2.HttpException

/**
 * True if the failure may pass on its own: network I/O, and HTTP 408 (timeout), 429 (too many
 * requests) and 5xx. Any other HTTP error and an unreadable body fail again on every retry.
 */
fun isTransient(e: Throwable): Boolean =
    when (e) {
        is HttpException -> e.code() == 408 || e.code() == 429 || e.code() in 500..599
        is SerializationException -> false
        is IOException -> true
        else -> false
    }
