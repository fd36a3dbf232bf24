/*
 * Holds one immutable snapshot of the settings screen, grouping server connection input and test
 * results, shopping list selection and saving progress, and expiry notification preferences.
 */
package net.torveza.pantry.ui.settings

import net.torveza.pantry.data.model.MealieSyncResultDto
import net.torveza.pantry.ui.common.UiText

/**
 * With defaults alone, no shopping list is chosen, the lists are Loading, the source is UNSET, and
 * expiry notifications are on with expiryNotificationDays set to 3.
 */
data class SettingsUiState(
    val serverUrl: String = "",
    val serverUrlError: UiText? = null,
    val apiKey: String = "",
    val isTestingConnection: Boolean = false,
    val connectionStatus: UiText? = null,
    val isConnectionSuccess: Boolean = false,
    val mealieStatus: MealieSyncResultDto? = null,
    val shoppingLists: ShoppingListsState = ShoppingListsState.Loading,
    val shoppingListId: String? = null,
    val shoppingListSource: ShoppingListSource = ShoppingListSource.UNSET,
    val isSavingShoppingList: Boolean = false,
    val shoppingListMessage: UiText? = null,
    val isShoppingListMessageError: Boolean = false,
    val expiryNotificationsEnabled: Boolean = true,
    val expiryNotificationDays: Int = 3,
    val isNotificationPermissionBlocked: Boolean = false,
)
