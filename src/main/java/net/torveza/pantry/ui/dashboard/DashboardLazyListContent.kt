/*
 * Fills the dashboard's lazy list with items in a fixed order: an optional error, an optional
 * staging-queue entry, scanner and quick-action entries, then a card per location, up to four
 * expiring batches, up to five recent activities or a placeholder, and a footer. Each section's
 * data is read from the shared dashboard state as the list is built, while navigation is handed to
 * the items through the callbacks passed in.
 */
package net.torveza.pantry.ui.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Implements Function1 so an instance can be passed directly as a LazyColumn content lambda; a new
 * invocation rebuilds the items from whatever state.value holds at that moment.
 */
internal class DashboardLazyListContent(
    private val state: State<DashboardUiState>,
    private val showStagingSheet: MutableState<Boolean>,
    private val onNavigateToScanner: () -> Unit,
    private val onNavigateToLocations: () -> Unit,
    private val onNavigateToExpiring: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        state.value.errorMessage?.let { msg ->
            lazyColumn.item {
                ErrorMessageItem(msg)
            }
        }

        // The staging entry gets the MutableState rather than its value, so it can set
        // showStagingSheet and the sheet owner sees the change.
        if (state.value.stagingQueue.isNotEmpty()) {
            lazyColumn.item {
                StagingQueueItem(
                    showStagingSheet = showStagingSheet,
                    state = state
                )
            }
        }

        lazyColumn.item {
            ScannerItem(onNavigateToScanner)
        }

        lazyColumn.item {
            QuickActionsItem(
                onNavigateToLocations = onNavigateToLocations,
                onNavigateToExpiring = onNavigateToExpiring,
                state = state
            )
        }

        // Section: Locations
        lazyColumn.item {
            LocationsHeaderItem(onNavigateToLocations)
        }

        val locationTree = state.value.locationTree
        // Every location card, like the header, opens the locations screen through the same
        // callback rather than a per-location target.
        lazyColumn.items(locationTree.size) { index ->
            val dto = locationTree[index]
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onNavigateToLocations() },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) {
                LocationTreeNodeContent(dto)
            }
        }

        // Section: Expiring soon
        val expiringItems = state.value.expiringItems
        if (expiringItems.isNotEmpty()) {
            lazyColumn.item {
                ExpiringSection()
            }

            // take(4) caps the section, so seven expiring batches give four cards; the item lambda
            // repeats take(4) to index into that same prefix.
            lazyColumn.items(expiringItems.take(4).size) { index ->
                val dto = expiringItems.take(4)[index]
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))
                ) {
                    StockBatchContent(dto)
                }
            }
        }

        // Section: Recent activity
        lazyColumn.item {
            RecentActivityHeader()
        }

        // An empty list yields one placeholder item; otherwise at most five rows, so eight
        // activities show five.
        if (state.value.recentActivity.isEmpty()) {
            lazyColumn.item {
                NoRecentActivity()
            }
        } else {
            val recentActivity = state.value.recentActivity.take(5)
            lazyColumn.items(recentActivity.size) { index ->
                ActivityRow(recentActivity[index])
            }
        }

        lazyColumn.item {
            DashboardScreenFooter()
        }
    }
}
