/*
 * Request payload for staging a count of portions at one location; three properties map to
 * snake_case JSON keys.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing unit, expiration_date or notes field takes the default given below.
 */
@Serializable
data class StagingPortionRequestDto(
    @SerialName("location_id") val locationId: Int,
    val count: Int,
    @SerialName("portion_quantity") val portionQuantity: Double,
    val unit: String = "stk",
    @SerialName("expiration_date") val expirationDate: String? = null,
    val notes: String? = null,
)
