package net.torveza.pantry.ui.locations

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.common.asString

/**
 * The location explorer. With no location selected it lists the root locations; a selected one
 * shows its sub-locations and the batches it holds. Dialogs open on top from the view model's
 * state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationsScreen(viewModel: LocationViewModel) {
    // The explorer pieces take the State itself, so it is kept rather than read through a delegate.
    val screenState = viewModel.uiState.collectAsState()
    val uiState = screenState.value
    val snackbarHostState = remember { SnackbarHostState() }

    // The action message and the offline queued count share one snackbar, as they share one
    // dismissSnackbar in the view model.
    val snackbarText = uiState.snackbarMessage?.asString()
        ?: uiState.queuedOfflineCount?.let { stringResource(R.string.locations_queued_offline, it) }
    LaunchedEffect(snackbarText) {
        if (snackbarText != null) {
            snackbarHostState.showSnackbar(snackbarText)
            viewModel.dismissSnackbar()
        }
    }

    // System back leaves the selected location before it leaves the screen.
    BackHandler(enabled = uiState.selectedLocation != null) { locationExplorerNavClick(viewModel) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { LocationExplorerTitle(screenState) },
                navigationIcon = { LocationExplorerNavIcon(screenState, viewModel) },
                actions = { LocationExplorerActionIcon(viewModel) },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { locationExplorerAddClick(viewModel) }) {
                Icon(Icons.Default.Add, stringResource(R.string.locations_new_location))
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            uiState.errorMessage?.let { error ->
                Text(
                    text = error.asString(),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // Pulling down makes the same reload as the refresh icon.
            PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = { locationExplorerReloadClick(viewModel) },
                modifier = Modifier.fillMaxSize(),
            ) {
                val selected = uiState.selectedLocation
                // The selection is the node as it was when tapped; its sub-locations are read from
                // the current tree, so locations added since then show.
                val subLocations = selected?.let { sel ->
                    (uiState.locationTree.flattenTree().firstOrNull { it.id == sel.id } ?: sel)
                        .children
                }.orEmpty()
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (selected == null) {
                        LocationListContent(screenState, viewModel).invoke(this)
                    } else {
                        locationDetailContent(subLocations, uiState.itemsInSelectedLocation, viewModel)
                    }
                }
            }
        }
    }

    uiState.renamingLocation?.let { RenameLocationDialog(viewModel, it) }
    uiState.deletingLocation?.let { DeleteLocationDialog(viewModel, it) }
    uiState.showQrDialogForLocation?.let { QrLabelDialog(viewModel, it, screenState) }
    if (uiState.isAddLocationDialogOpen) {
        AddLocationDialog(
            viewModel, uiState.locationTree.flattenTree(), uiState.selectedLocation?.id
        )
    }
    uiState.editingBatch?.let { BatchEditDialog(viewModel, it, uiState.locationTree.flattenTree()) }
}

/** Back arrow of the top bar, shown while a location is selected. */
@Composable
internal fun locationExplorerNavIconContent() = LocationExplorerBackIcon()

/** Refresh icon of the top bar. */
@Composable
internal fun locationExplorerActionIconContent() = LocationExplorerRefreshIcon()

/**
 * Rows of a selected location: its sub-locations under their header, then the items header and
 * the batches (or the empty line), then the spacer that keeps the last row clear of the add
 * button.
 */
private fun LazyListScope.locationDetailContent(
    subLocations: List<LocationTreeNodeDto>,
    batches: List<StockBatchDto>,
    viewModel: LocationViewModel,
) {
    if (subLocations.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.locations_sublocations_header),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
        }
        // Sub-locations and batches share one list, so their keys carry a prefix to stay apart.
        items(
            count = subLocations.size,
            key = { i -> locationDetailKeyLookup({ sub -> "location-${sub.id}" }, subLocations, i) },
            contentType = { i ->
                locationDetailContentTypeLookup(::locationDetailNullContentType, subLocations, i)
            },
        ) { i ->
            LocationDetailSubLocationItem(subLocations[i], viewModel::selectLocation)
        }
    }
    item { with(LocationItemsHeader) { invoke() } }
    if (batches.isEmpty()) {
        item { with(LocationItemsEmptyText) { invoke() } }
    }
    items(
        count = batches.size,
        key = { i -> locationDetailKeyLookup({ batch -> "batch-${batch.id}" }, batches, i) },
        contentType = { i -> locationDetailContentTypeLookup(::locationDetailNullContentType, batches, i) },
    ) { i ->
        LocationDetailBatchItem(
            batch = batches[i],
            onDeductItem = { viewModel.deductBatch(it) },
            onEditItem = viewModel::startEditingBatch,
        )
    }
    item { with(LocationDetailBottomSpacer) { invoke() } }
}
