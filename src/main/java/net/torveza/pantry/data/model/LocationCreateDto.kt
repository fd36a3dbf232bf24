/*
 * Request body for creating a location; parentId serializes as "parent_id", and omitted type,
 * color and icon take the defaults below.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationCreateDto(
    val name: String,
    val description: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val type: LocationType = LocationType.PANTRY,
    val color: String? = "#4CAF50",
    val icon: String? = "inventory_2"
)
