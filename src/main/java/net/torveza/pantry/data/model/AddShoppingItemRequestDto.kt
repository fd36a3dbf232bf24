/*
 * JSON request body for adding one shopping item, sent with item_name as the wire key.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddShoppingItemRequestDto(
    @SerialName("item_name") val itemName: String,
    val note: String? = "Added from Mealie Pantry",
    val quantity: Double = 1.0,
    val unit: String? = null,
)
