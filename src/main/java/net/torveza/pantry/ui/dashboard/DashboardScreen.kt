/*
 * Shows the dashboard: a title, a progress bar while the view model is loading, and a lazy list
 * whose items come from DashboardLazyListContent. That content gets the collected state, the
 * staging-sheet flag and the three navigation callbacks, which are passed straight through. The
 * screen itself holds only the flag; all data comes from viewModel.uiState. Dismissing the sheet
 * first hides it and then calls loadData.
 */
package net.torveza.pantry.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.ui.staging.StagingQueueSheet

@Composable
fun DashboardScreen(
    viewModel: DashboardViewModel,
    onNavigateToScanner: () -> Unit,
    onNavigateToLocations: () -> Unit,
    onNavigateToExpiring: () -> Unit,
) {
    // Kept as State rather than a delegated value: the list content reads state.value itself.
    val state = viewModel.uiState.collectAsState()
    // Owned here and handed to the list content, which can set it to true. remember keeps it
    // across recompositions but not across a configuration change.
    val showStagingSheet = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.dashboard_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
        )
        // The bar sits above the list rather than replacing it, so the list stays on screen while
        // a reload runs.
        if (state.value.isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = DashboardLazyListContent(
                state,
                showStagingSheet,
                onNavigateToScanner,
                onNavigateToLocations,
                onNavigateToExpiring,
            ),
        )
    }

    // Closing the sheet reloads the dashboard, so the banner and the stock follow what was done
    // in it.
    if (showStagingSheet.value) {
        // The sheet works on the view model's repository directly, so its changes reach uiState
        // only when loadData runs on dismiss.
        StagingQueueSheet(
            repository = viewModel.repository,
            onDismiss = {
                showStagingSheet.value = false
                viewModel.loadData()
            },
        )
    }
}
