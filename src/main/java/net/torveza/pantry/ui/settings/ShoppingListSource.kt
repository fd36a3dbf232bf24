package net.torveza.pantry.ui.settings

/** Where the effective shopping list comes from, for display. */
enum class ShoppingListSource { PERSISTED, ENV, UNSET }
