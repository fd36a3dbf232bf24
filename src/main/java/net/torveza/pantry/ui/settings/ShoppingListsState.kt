package net.torveza.pantry.ui.settings

import net.torveza.pantry.data.model.MealieShoppingListDto

/** Load state of the shopping-list picker dialog. */
sealed interface ShoppingListsState {
    /**
     * Failed keeps only the described text, not the exception itself.
     */
    data object Loading : ShoppingListsState
    data class Loaded(val lists: List<MealieShoppingListDto>) : ShoppingListsState
    data class Failed(val detail: String) : ShoppingListsState
}
