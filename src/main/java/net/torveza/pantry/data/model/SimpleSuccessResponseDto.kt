/*
 * Serializable response body whose success defaults to true and whose message may be absent.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SimpleSuccessResponseDto(
    val success: Boolean = true,
    val message: String? = null
)
