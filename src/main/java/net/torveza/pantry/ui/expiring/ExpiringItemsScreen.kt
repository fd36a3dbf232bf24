/*
 * Lists stock batches close to expiry and lets the user pick a day window, refresh, or send a
 * product name to the shopping list. The view model owns all data. The screen reads uiState, calls
 * setDays for a chip, loadExpiringItems for refresh and addToMealieShoppingList for a row's cart
 * button. It shows any snackbarMessage once and then calls dismissSnackbar. Rows are drawn by
 * ExpiringItemRow from StockBatchDto fields, and the fixed title, icons and spacer come from
 * ExpiringItemsScreenSlots.
 */
package net.torveza.pantry.ui.expiring

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.StockBatchDto
import net.torveza.pantry.ui.common.asString
import net.torveza.pantry.ui.dashboard.formatQuantity

/** Day windows offered as chips; 0 asks the server for what expires today or has expired. */
private val dayWindows = listOf(
    0 to R.string.expiring_filter_expired,
    7 to R.string.expiring_filter_7_days,
    14 to R.string.expiring_filter_14_days,
    30 to R.string.expiring_filter_30_days,
)

/**
 * Stock that expires within the chosen day window. Each row can be put on the Mealie shopping
 * list; the outcome is shown in a snackbar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExpiringScreen(viewModel: ExpiringViewModel) {
    // Delegated with by, so every read of uiState below sees the latest value, and a change
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Needed because asString resolves the message inside the effect's coroutine, where
    // stringResource cannot be called.
    val context = LocalContext.current

    // Each message is shown once, then cleared, so returning to the screen does not repeat it.
    val snackbarMessage = uiState.snackbarMessage
    // Keyed on the message, so the effect restarts when it changes. showSnackbar suspends until
    // the snackbar leaves, so dismissSnackbar runs only after it was shown. The null that follows
    // restarts the effect, which then does nothing.
    LaunchedEffect(snackbarMessage) {
        if (snackbarMessage != null) {
            snackbarHostState.showSnackbar(snackbarMessage.asString(context))
            viewModel.dismissSnackbar()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ExpiringItemsScreenSlots.topBarTitle,
                actions = {
                    IconButton(
                        onClick = { viewModel.loadExpiringItems() },
                        content = ExpiringItemsScreenSlots.refreshIcon,
                    )
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip is selected only when selectedDays equals its window value. For example,
                // selectedDays 14 marks the 14-day chip, and a value outside 0, 7, 14 and 30 marks
                // none.
                dayWindows.forEach { (days, labelRes) ->
                    FilterChip(
                        selected = uiState.selectedDays == days,
                        onClick = { viewModel.setDays(days) },
                        label = { Text(stringResource(labelRes)) },
                    )
                }
            }
            // Loading takes priority over the empty message, so an empty list during a load shows
            // only the bar. The LazyColumn below is composed in every branch.
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else if (uiState.items.isEmpty()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = stringResource(R.string.expiring_empty_title),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = stringResource(R.string.expiring_empty_subtitle),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Keyed by batch id, so rows keep their identity when the list reloads or reorders.
            // Ids must be unique within items, or the lazy list throws.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(uiState.items, key = { it.id }) { item ->
                    ExpiringItemRow(
                        item = item,
                        onAddToShoppingList = { name -> viewModel.addToMealieShoppingList(name) },
                    )
                }
                // Appended after the rows, so even an empty result has one list item: an 80dp
                // spacer.
                item(content = ExpiringItemsScreenSlots.listEndSpacer)
            }
        }
    }
}

@Composable
private fun ExpiringItemRow(item: StockBatchDto, onAddToShoppingList: (String) -> Unit) {
    // This fallback name is also what gets sent to the shopping list when the batch has no
    // product.
    val name = item.product?.name ?: stringResource(R.string.item_fallback_name)
    // Read into a local val so the null check below smart-casts it to a non-null Int.
    val days = item.daysUntilExpiration
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "$name · ${formatQuantity(item.quantity)} ${item.unit}",
                fontWeight = FontWeight.SemiBold,
            )
            // Without a date from the server the days line is left out.
            if (days != null) {
                Text(
                    text = when {
                        // Positive means days left, zero means today and negative means days past.
                        // For example, days -3 falls to the else branch and formats 3, so the text
                        // never shows a minus sign.
                        days > 0 -> stringResource(R.string.expiring_in_days, days)
                        days == 0 -> stringResource(R.string.expiring_today)
                        else -> stringResource(R.string.expiring_days_ago, -days)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = if (days <= 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                )
            }
            // A batch without a location gets a fixed unknown-location line instead of an empty
            // one.
            Text(
                text = item.location?.name?.let { stringResource(R.string.expiring_location_line, it) }
                    ?: stringResource(R.string.expiring_unknown_location),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Passes the display name, not the batch, so the callback receives only text.
        IconButton(
            onClick = { onAddToShoppingList(name) },
            content = ExpiringItemsScreenSlots.addToShoppingListIcon,
        )
    }
    // Drawn after the row within the same list item, so every row, including the last, is followed
    // by a divider.
    HorizontalDivider()
}
