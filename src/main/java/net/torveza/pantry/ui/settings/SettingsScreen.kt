/*
 * Builds the settings screen from one SettingsUiState flow collected from SettingsViewModel. Every
 * field, button, radio row, switch and slider reads that state and sends edits back through view
 * model calls. The server section gets the State holder itself, so the remembered helper objects
 * it creates can read the newest value whenever they are invoked. The shopping list and
 * notification sections get a snapshot of the value instead. The only local state is the API key
 * visibility flag, and a one-time effect reports the notification permission to the view model
 * each time the screen enters composition.
 */
package net.torveza.pantry.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import net.torveza.pantry.R
import net.torveza.pantry.notifications.EXPIRY_THRESHOLD_DAYS_RANGE
import net.torveza.pantry.notifications.canPostNotifications
import net.torveza.pantry.ui.common.asString

/**
 * Server connection, Mealie shopping list and expiry notifications. The API key is hidden until
 * its eye is tapped; that choice is local and resets when the screen is left.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onBack: () -> Unit) {
    // Kept as State: ConnectionStatusRow and TestConnectionButtonContent read it themselves.
    val uiState = viewModel.uiState.collectAsState()
    // Passed on as a MutableState so the toggle object can flip it and ServerSection can choose
    // the masking from it; plain remember also means it starts hidden again after a configuration
    // change.
    val isApiKeyVisible = remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Checked each time the screen opens, so a grant given elsewhere shows on the next visit.
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs once per entry into composition, not on
        // recompositions, so the check does not repeat while the user stays on the screen.
        viewModel.onNotificationPermissionChanged(canPostNotifications(context))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.settings_title),
                        fontWeight = FontWeight.Bold,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.action_back),
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only this section receives the State holder; the other two take the value read here.
            ServerSection(uiState, viewModel, isApiKeyVisible)
            HorizontalDivider()
            ShoppingListSection(uiState.value, viewModel)
            HorizontalDivider()
            NotificationsSection(uiState.value, viewModel)
        }
    }
}

/**
 * Shared heading style for the three sections; textRes must be a string resource id.
 */
@Composable
private fun SectionTitle(textRes: Int) {
    Text(
        text = stringResource(textRes),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun ServerSection(
    uiState: State<SettingsUiState>,
    viewModel: SettingsViewModel,
    isApiKeyVisible: MutableState<Boolean>,
) {
    // Plain reads of the current snapshot feed the fields; the helper objects created below read
    // the holder themselves when invoked.
    val state = uiState.value
    // The composable classes below are called from lambdas: the compiler gives them their own
    // invoke, but no working bridge for the function type, so they can't be passed as slots.
    val apiKeyVisibilityToggle = remember(isApiKeyVisible) { ApiKeyVisibilityToggle(isApiKeyVisible) }
    // Keyed on the State holder, which stays the same object for as long as the same holder is
    // passed, so these helpers are built once and still see fresh values.
    val testConnectionButtonContent = remember(uiState) { TestConnectionButtonContent(uiState) }
    val connectionStatusRow = remember(uiState) { ConnectionStatusRow(uiState) }
    SectionTitle(R.string.settings_section_server)
    // The cleartext refusal is shown under the URL field, in place of the hint.
    OutlinedTextField(
        value = state.serverUrl,
        onValueChange = remember(viewModel) { ServerUrlChangeHandler(viewModel) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.settings_server_url_label)) },
        placeholder = { Text(stringResource(R.string.settings_server_url_placeholder)) },
        supportingText = { Text(state.serverUrlError?.asString() ?: stringResource(R.string.settings_server_url_hint)) },
        isError = state.serverUrlError != null,
        singleLine = true,
    )
    // Masking changes only what is drawn; state.apiKey and the text the change handler receives
    // stay plain.
    OutlinedTextField(
        value = state.apiKey,
        onValueChange = remember(viewModel) { ApiKeyChangeHandler(viewModel) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.settings_api_token_label)) },
        placeholder = { Text(stringResource(R.string.settings_api_token_hint)) },
        trailingIcon = { apiKeyVisibilityToggle() },
        visualTransformation = if (isApiKeyVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
        singleLine = true,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Click handlers are remembered per view model, so recompositions reuse the same instances
        // instead of building new ones.
        Button(onClick = remember(viewModel) { SaveSettingsAction(viewModel) }) {
            Text(stringResource(R.string.settings_save))
        }
        // Disabled while a test runs, so a second test cannot start until isTestingConnection
        // turns false again.
        OutlinedButton(
            onClick = remember(viewModel) { TestConnectionAction(viewModel) },
            enabled = !state.isTestingConnection,
        ) {
            // The button's RowScope is handed on, so the content is laid out inside the button's
            // own row.
            testConnectionButtonContent(this)
        }
    }
    // The status row is composed only once a test has produced a status.
    if (state.connectionStatus != null) {
        connectionStatusRow()
    }

    SectionTitle(R.string.settings_mealie_card_title)
    val mealie = state.mealieStatus
    // Three cases: no result yet shows the hint, a success shows the ok text, and a failure shows
    // its message; only the failure switches to the error colour.
    Text(
        text = when {
            mealie == null -> stringResource(R.string.settings_mealie_test_hint)
            mealie.success -> stringResource(R.string.settings_mealie_ok)
            else -> stringResource(R.string.settings_mealie_error, mealie.message)
        },
        color = if (mealie != null && !mealie.success) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
    )
    // This does not depend on success: a count appears whenever the result carries one, and the
    // non-null check also lets mealie be used below without another null test.
    if (mealie?.foodsCount != null) {
        Text(
            text = stringResource(R.string.settings_mealie_foods_count, mealie.foodsCount),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun ShoppingListSection(state: SettingsUiState, viewModel: SettingsViewModel) {
    SectionTitle(R.string.settings_section_shopping_list)
    Text(
        text = stringResource(R.string.settings_shopping_list_desc),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Only a Loaded state yields lists. While loading or after a failure the list is empty, and a
    // null from shoppingListLabel falls back to the none-chosen text.
    val lists = (state.shoppingLists as? ShoppingListsState.Loaded)?.lists.orEmpty()
    Text(
        text = stringResource(
            R.string.settings_shopping_list_label,
            shoppingListLabel(state.shoppingListId, lists) ?: stringResource(R.string.settings_shopping_list_none_chosen),
        ),
    )
    // The when is an expression over every ShoppingListSource value, so adding a value stops this
    // from compiling until that value gets its own text.
    Text(
        text = stringResource(
            when (state.shoppingListSource) {
                ShoppingListSource.PERSISTED -> R.string.settings_shopping_list_source_persisted
                ShoppingListSource.ENV -> R.string.settings_shopping_list_source_env
                ShoppingListSource.UNSET -> R.string.settings_shopping_list_source_unset
            },
        ),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Exactly one branch shows: a spinner, an error with a retry button, or the lists that can be
    // chosen.
    when (val shoppingLists = state.shoppingLists) {
        ShoppingListsState.Loading -> CircularProgressIndicator()
        is ShoppingListsState.Failed -> {
            Text(
                text = stringResource(R.string.settings_shopping_list_error, shoppingLists.detail),
                color = MaterialTheme.colorScheme.error,
            )
            // Retry asks the view model to load the list setting again; the resulting state change
            // then replaces this branch.
            TextButton(onClick = { viewModel.loadShoppingListSetting() }) {
                Text(stringResource(R.string.settings_shopping_list_retry))
            }
        }
        is ShoppingListsState.Loaded -> {
            // An empty answer from the server still leaves the use-default button below reachable.
            if (shoppingLists.lists.isEmpty()) {
                Text(stringResource(R.string.settings_shopping_list_empty))
            }
            shoppingLists.lists.forEach { list ->
                // Only the lists the server offers can be chosen; the whole row is the target.
                val isSelected = state.shoppingListId == list.id
                // selectable gives the whole row click handling and selection semantics. It is
                // disabled while a save is in progress, so no second choice can start during that
                // save.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = isSelected,
                            enabled = !state.isSavingShoppingList,
                            onClick = { viewModel.chooseShoppingList(list.id) },
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick is null, so the radio only shows the selection and the row receives
                    // the tap.
                    RadioButton(selected = isSelected, onClick = null)
                    Text(list.name)
                }
            }
            // Disabled during a save for the same reason as the rows.
            TextButton(
                onClick = { viewModel.clearShoppingList() },
                enabled = !state.isSavingShoppingList,
            ) {
                Text(stringResource(R.string.settings_shopping_list_use_default))
            }
        }
    }
    // isShoppingListMessageError picks the colour: the error colour when it is set, primary
    // otherwise.
    state.shoppingListMessage?.let { message ->
        Text(
            text = message.asString(),
            style = MaterialTheme.typography.bodySmall,
            color = if (state.isShoppingListMessageError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
    }
}

@Composable
private fun NotificationsSection(state: SettingsUiState, viewModel: SettingsViewModel) {
    SectionTitle(R.string.settings_notifications_title)
    Text(
        text = stringResource(R.string.settings_notifications_explainer),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.settings_notifications_toggle),
            modifier = Modifier.weight(1f),
        )
        // checked follows the state, so the switch moves only once the view model updates
        // expiryNotificationsEnabled.
        Switch(
            checked = state.expiryNotificationsEnabled,
            onCheckedChange = { viewModel.setExpiryNotificationsEnabled(it) },
        )
    }
    // One step per day over the offered range; the stored value is kept within it.
    val days = state.expiryNotificationDays
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.settings_notifications_threshold),
            modifier = Modifier.weight(1f),
        )
        // Shows the stored value, not the raw slider position.
        Text(stringResource(R.string.settings_notifications_days_value, days))
    }
    // steps counts the stops between the two ends. If the range were 1..14, steps would be 14 - 1
    // - 1 = 12, giving 14 positions in all, and roundToInt would turn a dragged 6.7 into 7. While
    // notifications are off the slider is disabled, but the chosen days stay on display.
    Slider(
        value = days.toFloat(),
        onValueChange = { viewModel.setExpiryNotificationDays(it.roundToInt()) },
        enabled = state.expiryNotificationsEnabled,
        valueRange = EXPIRY_THRESHOLD_DAYS_RANGE.first.toFloat()..EXPIRY_THRESHOLD_DAYS_RANGE.last.toFloat(),
        steps = EXPIRY_THRESHOLD_DAYS_RANGE.last - EXPIRY_THRESHOLD_DAYS_RANGE.first - 1,
    )
    // Shown whenever the flag is set, whatever position the switch is in.
    if (state.isNotificationPermissionBlocked) {
        Text(
            text = stringResource(R.string.settings_notifications_permission_missing),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }
}
