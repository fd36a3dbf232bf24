/*
 * Backs the settings screen with a single observable state object that every method updates by
 * copying it and changing only its own fields. In init, four coroutines mirror the stored server
 * URL, API key and expiry-notification preferences into that state, and the shopping-list setting
 * and its choices are loaded. Expiry-notification setters only write to the repository and rely on
 * those collectors to reflect the change. Shopping-list choice and clearing, and saving server
 * settings followed by a connection test, each run in their own viewModelScope coroutine and
 * report progress and results through message fields in the state.
 */
package net.torveza.pantry.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.api.ApiErrors
import net.torveza.pantry.data.api.CleartextServerUrlException
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.common.UiText

class SettingsViewModel(private val repository: PantryRepository) : ViewModel() {

    /**
     * Each update rebuilds the state from the current value with copy, so a writer keeps every
     * field it does not name, including fields set by coroutines that run at the same time.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        // Every emission replaces the field, so a newly emitted stored URL overwrites any text
        // typed in through onServerUrlChange.
        viewModelScope.launch {
            repository.serverUrlFlow.collect { url ->
                _uiState.value = _uiState.value.copy(serverUrl = url)
            }
        }
        viewModelScope.launch {
            repository.apiKeyFlow.collect { key ->
                _uiState.value = _uiState.value.copy(apiKey = key)
            }
        }
        viewModelScope.launch {
            repository.expiryNotificationsEnabledFlow.collect { enabled ->
                _uiState.value = _uiState.value.copy(expiryNotificationsEnabled = enabled)
            }
        }
        viewModelScope.launch {
            repository.expiryNotificationDaysFlow.collect { days ->
                _uiState.value = _uiState.value.copy(expiryNotificationDays = days)
            }
        }
        // The collectors above are only launched and have not yet run, so the shopping-list load
        // starts alongside them.
        loadShoppingListSetting()
    }

    /**
     * The blocked flag is the inverse of whether notifications may be posted.
     */
    fun onNotificationPermissionChanged(canPost: Boolean) {
        _uiState.value = _uiState.value.copy(
            isNotificationPermissionBlocked = !canPost,
        )
    }

    /**
     * Only the repository is written here; the new value reaches uiState through the matching
     * collector started in init.
     */
    fun setExpiryNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.setExpiryNotificationsEnabled(enabled)
        }
    }

    fun setExpiryNotificationDays(days: Int) {
        viewModelScope.launch {
            repository.setExpiryNotificationDays(days)
        }
    }

    /**
     * The Loading state is set and any old message is cleared first, then settings are fetched,
     * then the lists.
     */
    fun loadShoppingListSetting() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                shoppingLists = ShoppingListsState.Loading,
                shoppingListMessage = null,
                isShoppingListMessageError = false,
            )
            // On success only the list id and its source change; on failure the id stays as it was
            // and an error message is shown.
            runCatching { repository.getAppSettings() }
                .onSuccess { settings ->
                    _uiState.value = _uiState.value.copy(
                        shoppingListId = settings.mealieShoppingListId,
                        shoppingListSource = shoppingListSource(settings.mealieShoppingListIdSource),
                    )
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        shoppingListMessage = UiText.res(
                            R.string.settings_shopping_list_error_load,
                            ApiErrors.describe(error),
                        ),
                        isShoppingListMessageError = true,
                    )
                }
            // The list fetch runs even when the settings load above failed, so its error message
            // stays while the lists still load. The state is read after the fetch, so changes made
            // meanwhile are kept.
            val shoppingLists = shoppingListsStateFrom(runCatching { repository.getMealieShoppingLists() })
            _uiState.value = _uiState.value.copy(shoppingLists = shoppingLists)
        }
    }

    /**
     * When the lists are not Loaded, an empty list is passed, so the choice is checked against no
     * lists.
     */
    fun chooseShoppingList(listId: String) {
        val lists =
            (_uiState.value.shoppingLists as? ShoppingListsState.Loaded)?.lists.orEmpty()
        if (!isSelectableShoppingList(listId, lists)) return
        saveShoppingList(listId)
    }

    fun clearShoppingList() {
        saveShoppingList(null)
    }

    /**
     * A null id clears the setting; clearShoppingList relies on this.
     */
    private fun saveShoppingList(listId: String?) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isSavingShoppingList = true,
                shoppingListMessage = null,
                isShoppingListMessageError = false,
            )
            try {
                // The saved id and source are taken from the returned settings rather than from
                // the argument.
                val settings = repository.setMealieShoppingListId(listId)
                val lists = (_uiState.value.shoppingLists as? ShoppingListsState.Loaded)
                    ?.lists
                    .orEmpty()
                // The name is looked up in the lists loaded at this moment, and the result may be
                // null.
                val selectedName =
                    shoppingListLabel(settings.mealieShoppingListId, lists)
                _uiState.value = _uiState.value.copy(
                    shoppingListId = settings.mealieShoppingListId,
                    shoppingListSource = shoppingListSource(settings.mealieShoppingListIdSource),
                    isSavingShoppingList = false,
                    shoppingListMessage = if (listId != null && selectedName != null) {
                        UiText.res(R.string.settings_shopping_list_saved, selectedName)
                    } else {
                        UiText.res(R.string.settings_shopping_list_cleared)
                    },
                    isShoppingListMessageError = false,
                )
            } catch (error: Exception) {
                // The previous shoppingListId and source are kept, and only the saving flag and
                // message change.
                _uiState.value = _uiState.value.copy(
                    isSavingShoppingList = false,
                    shoppingListMessage = UiText.res(
                        R.string.settings_shopping_list_error_save,
                        ApiErrors.describe(error),
                    ),
                    isShoppingListMessageError = true,
                )
                // Reload the available lists after a failed save.
                val shoppingLists = shoppingListsStateFrom(runCatching { repository.getMealieShoppingLists() })
                _uiState.value = _uiState.value.copy(shoppingLists = shoppingLists)
            }
        }
    }

    fun onServerUrlChange(newUrl: String) {
        // Editing the URL removes the cleartext error until the next save.
        _uiState.value = _uiState.value.copy(serverUrl = newUrl, serverUrlError = null)
    }

    fun onApiKeyChange(newKey: String) {
        _uiState.value = _uiState.value.copy(apiKey = newKey)
    }

    fun saveSettings() {
        viewModelScope.launch {
            // Only CleartextServerUrlException is handled; in that case the function returns
            // before the API key is saved or the connection is tested.
            try {
                repository.saveServerUrl(_uiState.value.serverUrl)
            } catch (error: CleartextServerUrlException) {
                _uiState.value = _uiState.value.copy(
                    serverUrlError = UiText.res(R.string.error_cleartext_server_url),
                )
                return@launch
            }
            _uiState.value = _uiState.value.copy(serverUrlError = null)
            repository.saveApiKey(_uiState.value.apiKey)
            // This launches a separate coroutine, so the test runs with the values that were just
            // saved.
            testConnection()
        }
    }

    fun testConnection() {
        viewModelScope.launch {
            // The old status is cleared so the screen never shows a stale result while the test is
            // in progress.
            _uiState.value = _uiState.value.copy(isTestingConnection = true, connectionStatus = null)
            try {
                val status = repository.getMealieStatus()
                _uiState.value = _uiState.value.copy(
                    isTestingConnection = false,
                    connectionStatus = UiText.res(R.string.settings_status_pantry_ok),
                    isConnectionSuccess = true,
                    mealieStatus = status,
                )
            } catch (e: Exception) {
                // A failure drops any earlier Mealie status, and a null localizedMessage becomes
                // an empty string in the text.
                _uiState.value = _uiState.value.copy(
                    isTestingConnection = false,
                    connectionStatus = UiText.res(
                        R.string.settings_status_pantry_failed,
                        e.localizedMessage.orEmpty(),
                    ),
                    isConnectionSuccess = false,
                    mealieStatus = null,
                )
            }
        }
    }
}
