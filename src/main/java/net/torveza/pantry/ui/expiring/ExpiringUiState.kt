package net.torveza.pantry.ui.expiring

import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.common.UiText

/**
 * All state the Expiring UI needs, exposed as a single immutable object.
 */
data class ExpiringUiState(
    val isLoading: Boolean = true,
    val selectedDays: Int = 14,
    val items: List<StockBatchDto> = emptyList(),
    val snackbarMessage: UiText? = null,
)
