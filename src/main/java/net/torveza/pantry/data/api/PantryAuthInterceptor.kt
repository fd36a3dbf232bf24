package net.torveza.pantry.data.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that applies [PantryAuth] to every outgoing request. The URL
 * and key are passed as **lambdas** so each request reads their current values.
 */
class PantryAuthInterceptor(
    private val serverUrl: () -> String,
    private val apiKey: () -> String,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Both lambdas run on every request, on the thread executing the call.
        val request = PantryAuth.authorize(chain.request(), serverUrl(), apiKey())
        return chain.proceed(request)
    }
}
