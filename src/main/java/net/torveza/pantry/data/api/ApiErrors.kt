package net.torveza.pantry.data.api

import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

/**
 * Short human descriptions of failed API calls, for the status lines and error messages.
 */
object ApiErrors {

    /**
     * An HTTP error reads as its code plus the server's `detail` when the JSON body carries one; a
     * network failure and any other error read as their message.
     */
    fun describe(e: Throwable): String =
        when (e) {
            is HttpException -> {
                val detail = serverDetail(e)
                if (detail.isNullOrBlank()) "HTTP ${e.code()}" else "HTTP ${e.code()}: $detail"
            }
            is IOException -> "Network error: ${e.message ?: e.javaClass.simpleName}"
            else -> e.message ?: e.javaClass.simpleName
        }

    // A body that is not a JSON object, or a detail that is not a plain value, gives no detail.
    private fun serverDetail(e: HttpException): String? =
        runCatching {
            val body = e.response()?.errorBody()?.string() ?: return null
            val detail = (Json.parseToJsonElement(body) as? JsonObject)?.get("detail")
            (detail as? JsonPrimitive)?.content
        }.getOrNull()
}
