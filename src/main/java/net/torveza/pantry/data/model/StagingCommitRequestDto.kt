/*
 * Serializable request body that carries a required location ID and an optional expiration date,
 * quantity, unit and notes.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StagingCommitRequestDto(
    @SerialName("location_id") val locationId: Int,
    @SerialName("expiration_date") val expirationDate: String? = null,
    val quantity: Double? = null,
    val unit: String? = null,
    val notes: String? = null
)
