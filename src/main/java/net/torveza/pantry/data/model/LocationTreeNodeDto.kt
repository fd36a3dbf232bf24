package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One node of the location tree: the location, how many batches it holds itself, and its
 * sub-locations. A leaf decodes with an empty children list.
 */
@Serializable
data class LocationTreeNodeDto(
    val id: Int,
    val name: String,
    val description: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val type: LocationType = LocationType.GENERAL,
    @SerialName("qr_tag") val qrTag: String = "",
    @SerialName("item_count") val itemCount: Int = 0,
    val children: List<LocationTreeNodeDto> = emptyList(),
)
