/*
 * Holds app settings as a kotlinx.serialization model whose properties map to snake_case JSON
 * keys.
 */
package net.torveza.pantry.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to the defaults: a null id and the source string "unset".
 */
@Serializable
data class AppSettingsDto(
    @SerialName("mealie_shopping_list_id")
    val mealieShoppingListId: String? = null,
    @SerialName("mealie_shopping_list_id_source")
    val mealieShoppingListIdSource: String = "unset",
)
