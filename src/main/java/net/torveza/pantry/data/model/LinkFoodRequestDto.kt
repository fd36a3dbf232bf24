/*
 * Request body sending one food id under the JSON key mealie_food_id.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LinkFoodRequestDto(
    @SerialName("mealie_food_id") val mealieFoodId: String,
)
