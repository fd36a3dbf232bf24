package net.torveza.pantry.ui.settings

import net.torveza.pantry.data.api.ApiErrors
import net.torveza.pantry.data.model.MealieShoppingListDto

/**
 * Pure shopping-list settings mapping, with no Compose / network / DataStore dependency.
 */

/** Map the raw source tag to the provenance the UI shows. The tag is trimmed and compared
 *  case-insensitively; null or any other value is UNSET. */
fun shoppingListSource(raw: String?): ShoppingListSource = when (raw?.trim()?.lowercase()) {
    "persisted" -> ShoppingListSource.PERSISTED
    "env" -> ShoppingListSource.ENV
    else -> ShoppingListSource.UNSET
}

/** Resolve the human label for a persisted shopping-list [id] against the fetched [lists]: the list's
 *  `name` when known, else the bare trimmed [id]. Returns null when there is no persisted id. */
fun shoppingListLabel(id: String?, lists: List<MealieShoppingListDto>): String? {
    // A blank or whitespace-only id counts as no id, so "  " yields null rather than an empty
    // label.
    val current = id?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // An id not found in the fetched lists still shows as the raw id, e.g. "abc" gives "abc" until
    // a list with that id loads.
    return lists.firstOrNull { it.id == current }?.name ?: current
}

/** True when the persisted [id] matches one of the fetched [lists] — i.e. it is selectable / already
 *  chosen. */
fun isSelectableShoppingList(id: String?, lists: List<MealieShoppingListDto>): Boolean {
    // Same blank rule as the label, so a blank id is never selectable, even against a list whose
    // id is empty.
    val current = id?.trim()?.takeIf { it.isNotEmpty() } ?: return false
    return lists.any { it.id == current }
}

/** Fold the shopping-list fetch result into the settings sheet's load state. Only failures surface a
 *  [ApiErrors.describe]d detail; a successful empty list is a normal "no lists yet" state, not an error. */
fun shoppingListsStateFrom(result: Result<List<MealieShoppingListDto>>): ShoppingListsState {
    val e = result.exceptionOrNull()
    return if (e == null) {
        // This cannot throw, because exceptionOrNull() was null on this branch.
        ShoppingListsState.Loaded(result.getOrThrow())
    } else {
        ShoppingListsState.Failed(ApiErrors.describe(e))
    }
}
