package net.torveza.pantry.data.model

import kotlinx.serialization.Serializable

/**
 * A Mealie shopping list; its id is Mealie's UUID string.
 */
@Serializable
data class MealieShoppingListDto(
    val id: String,
    val name: String,
)
