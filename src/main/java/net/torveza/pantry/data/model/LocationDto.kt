package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A storage location. qrTag is the exact text of the location's QR label (for example
 * `pantry://loc/freezer-1`), so it can be looked up again as if it had been scanned.
 */
@Serializable
data class LocationDto(
    val id: Int,
    val name: String,
    val description: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val type: LocationType = LocationType.GENERAL,
    @SerialName("qr_tag") val qrTag: String = "",
)
