/*
 * Serializable portion entry: an absent quantity decodes to 1.0 and other absent fields to null,
 * with the expiration date read from "expiration_date".
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PortionItemDto(
    val quantity: Double = 1.0,
    val unit: String? = null,
    val notes: String? = null,
    @SerialName("expiration_date") val expirationDate: String? = null,
)
