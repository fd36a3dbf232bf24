/*
 * Shows a bottom sheet listing staging queue items, switching between pending and processed, and
 * opens a commit or portion dialog for one item. All state lives in remembered holders created
 * here and handed to the action objects and functions; the sheet itself mostly reads them to
 * render. Setting commitTargetItem or portionTargetItem opens the matching dialog. Confirming
 * launches the action on the sheet's scope with the same holders. selectedLocationId is shared by
 * both dialogs, so a location chosen in one is preselected in the other.
 */
package net.torveza.pantry.ui.staging

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.model.LocationDto
import net.torveza.pantry.data.model.StagingItemDto
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.scanner.components.BatchLabelViewerDialog
import net.torveza.pantry.ui.scanner.components.PortionDialog

/**
 * The staging queue: scanned items waiting to be placed. The sheet owns every state the queue
 * actions write; it loads once on opening, and each action reloads it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StagingQueueSheet(
    repository: PantryRepository,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The progress bar and error text below only read these two holders.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showProcessed = remember { mutableStateOf(false) }
    val queueItems = remember { mutableStateOf<List<StagingItemDto>>(emptyList()) }
    val locations = remember { mutableStateOf<List<LocationDto>>(emptyList()) }
    // A non-null value opens the matching dialog; setting it back to null closes it.
    val commitTargetItem = remember { mutableStateOf<StagingItemDto?>(null) }
    val portionTargetItem = remember { mutableStateOf<StagingItemDto?>(null) }
    // Shared by the commit and portion dialogs; 0 until a location is chosen.
    val selectedLocationId = remember { mutableIntStateOf(0) }
    // Non-empty while the label viewer is open; emptied when it is dismissed.
    val createdBatches = remember { mutableStateOf<List<StockBatchDto>>(emptyList()) }
    // Empty until the repository's flow first emits; the label viewer gets whatever value is
    // current.
    val serverBaseUrl = repository.serverUrlFlow.collectAsState(initial = "").value

    // Built once with the holders rather than their values, so later calls still act on the
    // current showProcessed and lists.
    val refresh = remember {
        RefreshQueueAction(scope, repository, context, isLoading, errorMessage, showProcessed, queueItems, locations)
    }
    // Runs once when the sheet enters composition; later loads come from the refresh button and
    // the actions.
    LaunchedEffect(Unit) { refresh() }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.staging_title),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(stringResource(R.string.staging_queue_subtitle), style = MaterialTheme.typography.bodySmall)
                }
                // The same remembered object serves as the click handler.
                IconButton(onClick = refresh) {
                    Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.action_refresh))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips take their selection from showProcessed; their click actions are
                // rebuilt on each recomposition with the same holders refresh uses.
                FilterChip(
                    selected = !showProcessed.value,
                    onClick = HideProcessedAction(
                        showProcessed, scope, repository, context, isLoading, errorMessage, queueItems, locations,
                    ),
                    label = { Text(stringResource(R.string.staging_filter_pending)) },
                )
                FilterChip(
                    selected = showProcessed.value,
                    onClick = ShowProcessedAction(
                        showProcessed, scope, repository, context, isLoading, errorMessage, queueItems, locations,
                    ),
                    label = { Text(stringResource(R.string.staging_filter_history)) },
                )
            }
            errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (isLoading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // Four texts are possible. With 0 items, the history view reports nothing processed
            // and the pending view reports nothing pending. With 3 items, history shows the
            // processed count and the pending view the scanned count.
            val count = queueItems.value.size
            Text(
                when {
                    count == 0 && showProcessed.value -> stringResource(R.string.staging_empty_processed)
                    count == 0 -> stringResource(R.string.staging_empty_pending)
                    showProcessed.value -> stringResource(R.string.staging_count_processed, count)
                    else -> stringResource(R.string.staging_count_scanned, count)
                },
                style = MaterialTheme.typography.labelMedium,
            )
            // Capped at 480dp, so a long queue scrolls inside the sheet instead of stretching it.
            LazyColumn(
                modifier = Modifier.heightIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = StagingQueueLazyContent(
                    queueItems,
                    showProcessed,
                    commitTargetItem,
                    portionTargetItem,
                    scope,
                    repository,
                    context,
                    isLoading,
                    errorMessage,
                    locations,
                ),
            )
        }
    }

    // target is the item captured when the dialog was composed, and the location id is read at the
    // moment of the click.
    commitTargetItem.value?.let { target ->
        StagingCommitDialog(
            item = target,
            locations = locations.value,
            selectedLocationId = selectedLocationId,
            onDismiss = { commitTargetItem.value = null },
            onConfirm = { expDate, qty, unit, notes ->
                scope.launch {
                    stagingCommitAction(
                        repository, target, selectedLocationId.intValue, expDate, qty, unit, notes, context,
                        commitTargetItem, scope, isLoading, errorMessage, showProcessed, queueItems, locations,
                    )
                }
            },
        )
    }

    // An id of 0 means no location, so PortionDialog gets null. Its changes write the shared id,
    // which the commit dialog reads too.
    portionTargetItem.value?.let { target ->
        PortionDialog(
            productName = target.productName,
            activeLocationName = stringResource(R.string.staging_pick_location_placeholder),
            locations = locations.value,
            selectedLocationId = selectedLocationId.intValue.takeIf { it != 0 },
            onLocationChange = { selectedLocationId.intValue = it },
            onDismiss = { portionTargetItem.value = null },
            onConfirm = { count, portionQty, unit, notes, expirationIso ->
                scope.launch {
                    // If the action passes batches to this lambda, the label viewer below opens
                    // with them.
                    stagingPortionAction(
                        repository, target, count, portionQty, unit, expirationIso, notes,
                        { createdBatches.value = it }, context, selectedLocationId, portionTargetItem,
                        scope, isLoading, errorMessage, showProcessed, queueItems, locations,
                    )
                }
            },
        )
    }

    // The labels of the batches a portion created, ready to print.
    if (createdBatches.value.isNotEmpty()) {
        // Dismissing empties the list, which removes the viewer.
        BatchLabelViewerDialog(
            batches = createdBatches.value,
            serverBaseUrl = serverBaseUrl,
            onDismiss = { createdBatches.value = emptyList() },
        )
    }
}
