/*
 * Loads the dashboard data from the repository into one state flow that the UI observes. Loading
 * runs from init and again whenever loadData is called. Each run first sets the loading flag and
 * clears any error, then either replaces the whole state with fresh data or keeps the earlier data
 * and adds an error message. Failures in the audit log or staging queue fetch become empty lists,
 * while failures in the location tree or expiring-items fetch produce the error state.
 */
package net.torveza.pantry.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.common.UiText

class DashboardViewModel(
    val repository: PantryRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init { loadData() }

    fun loadData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val tree = repository.getLocationTree()
                val expiring = repository.getExpiringSoon(7)
                val auditResult = optionalSection(emptyList()) { repository.getAuditLog() }
                val staging = optionalSection(emptyList()) { repository.getStagingQueue() }

                // Sums itemCount over the returned list, so two entries with 3 and 5 items give 8.
                val total = tree.sumOf { it.itemCount }

                _uiState.value = DashboardUiState(
                    isLoading = false,
                    locationTree = tree,
                    expiringItems = expiring,
                    recentActivity = auditResult,
                    stagingQueue = staging,
                    totalItems = total,
                )
            } catch (error: Exception) {
                // copy keeps the sections loaded earlier, so a failed refresh still shows the old
                // data alongside the error.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = UiText.res(R.string.dashboard_error_server, error.localizedMessage.orEmpty()),
                )
            }
        }
    }
}
