/*
 * Update payload that carries only the shopping-list id, with no source field, under the same
 * snake_case key.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppSettingsUpdateDto(
    @SerialName("mealie_shopping_list_id")
    val mealieShoppingListId: String? = null,
)
