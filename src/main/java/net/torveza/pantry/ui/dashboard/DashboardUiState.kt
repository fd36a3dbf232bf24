package net.torveza.pantry.ui.dashboard

import net.torveza.pantry.data.model.AuditEntryDto
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.common.UiText

/**
 * Everything the dashboard shows from one load. errorMessage is null while the last load
 * succeeded; totalItems is the sum of the top-level nodes' item counts.
 */
data class DashboardUiState(
    val isLoading: Boolean = false,
    val errorMessage: UiText? = null,
    val locationTree: List<LocationTreeNodeDto> = emptyList(),
    val expiringItems: List<StockBatchDto> = emptyList(),
    val recentActivity: List<AuditEntryDto> = emptyList(),
    val stagingQueue: List<StagingItemDto> = emptyList(),
    val totalItems: Int = 0,
)
