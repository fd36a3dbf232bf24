/*
 * Loads stock batches expiring within a chosen day window and sends item names to the repository's
 * shopping list, publishing everything through one ExpiringUiState flow. Each call runs in
 * viewModelScope and replaces the state with a copy, keeping untouched fields. Loading starts at
 * construction with the default 14-day window. Messages stay until dismissSnackbar clears them.
 */
package net.torveza.pantry.ui.expiring

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.common.UiText

/**
 * ViewModel for the Expiring Items screen.
 *
 * Holds state in a single [ExpiringUiState] StateFlow; messages are passed as [UiText].
 */
class ExpiringViewModel(private val repository: PantryRepository) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads the read-only view below.
     */
    private val _uiState = MutableStateFlow(ExpiringUiState())
    val uiState: StateFlow<ExpiringUiState> = _uiState.asStateFlow()

    init {
        loadExpiringItems()
    }

    fun setDays(days: Int) {
        _uiState.value = _uiState.value.copy(selectedDays = days)
        loadExpiringItems()
    }

    fun loadExpiringItems() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                // The window is read inside the coroutine, so a load started by setDays uses the
                // value just stored. Example: setDays(7) then setDays(30) start loads for 7 and
                // 30; a 7-day reply arriving after the switch is dropped below.
                val days = _uiState.value.selectedDays
                val items = repository.getExpiringSoon(days)
                // A reply for a window that has been changed since is dropped.
                if (_uiState.value.selectedDays != days) return@launch
                _uiState.value = _uiState.value.copy(isLoading = false, items = items)
            } catch (e: Exception) {
                // On failure the previously loaded items remain; only the loading flag and message
                // change.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    snackbarMessage = UiText.res(R.string.expiring_error_load, e.localizedMessage ?: ""),
                )
            }
        }
    }

    fun addToMealieShoppingList(itemName: String) {
        viewModelScope.launch {
            try {
                repository.addToShoppingList(itemName)
                // The item list is not reloaded after adding.
                _uiState.value = _uiState.value.copy(
                    snackbarMessage = UiText.res(R.string.expiring_added_to_shopping, itemName)
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    snackbarMessage = UiText.res(R.string.expiring_error_shopping, e.localizedMessage ?: "")
                )
            }
        }
    }

    /** Clears the pending snackbar message. */
    fun dismissSnackbar() {
        _uiState.value = _uiState.value.copy(snackbarMessage = null)
    }
}
