package net.torveza.pantry.ui.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.ui.common.asString
import net.torveza.pantry.ui.dashboard.formatQuantity

/**
 * Product list with search, the edit dialog for the product being edited, and the Mealie food
 * picker on top of it. All state except the dialog's text fields lives in the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(viewModel: ProductsViewModel) {
    // Kept as State: ProductsLazyColumnContent reads it itself, so the rows follow every change.
    val uiState = viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Each message is shown once, then cleared, so returning to the screen does not repeat it.
    val snackbarMessage = uiState.value.snackbarMessage
    LaunchedEffect(snackbarMessage) {
        if (snackbarMessage != null) {
            snackbarHostState.showSnackbar(snackbarMessage.asString(context))
            viewModel.dismissSnackbar()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.products_topbar_title),
                        fontWeight = FontWeight.Bold,
                    )
                },
                actions = TopBarActions(viewModel),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            OutlinedTextField(
                value = uiState.value.query,
                onValueChange = remember(viewModel) { SetQueryAction(viewModel) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text(stringResource(R.string.products_search_hint)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
            )
            if (uiState.value.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else if (uiState.value.products.isEmpty()) {
                Text(
                    text = stringResource(R.string.products_empty),
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = remember(uiState, viewModel) { ProductsLazyColumnContent(uiState, viewModel) },
            )
        }
    }

    val editing = uiState.value.editing
    if (editing != null) {
        ProductEditDialog(product = editing, uiState = uiState.value, viewModel = viewModel)
        // The picker opens over the edit dialog, so the fields typed so far stay as they are.
        if (uiState.value.showFoodPicker) {
            MealieFoodPickerDialog(product = editing, uiState = uiState.value, viewModel = viewModel)
        }
    }
}

@Composable
private fun ProductEditDialog(
    product: ProductDto,
    uiState: ProductsUiState,
    viewModel: ProductsViewModel,
) {
    // Keyed on the product id: linking a food returns the same product, and the typed text stays.
    val defaultUnit = remember(product.id) { mutableStateOf(product.defaultUnit) }
    val minimumStock = remember(product.id) { mutableStateOf(product.minimumStock?.let { formatQuantity(it) } ?: "") }
    val shelfLifeDays = remember(product.id) { mutableStateOf(product.defaultShelfLifeDays?.toString() ?: "") }
    val notes = remember(product.id) { mutableStateOf(product.notes ?: "") }
    val storageType = remember(product.id) { mutableStateOf(product.storageType ?: "") }
    val parsedMinimum = minimumStock.value.trim().toDoubleOrNull()
    val parsedShelfLife = shelfLifeDays.value.trim().toIntOrNull()
    val mealieLabel = mealieLinkLabel(product.mealieFoodId, uiState.mealieFoods)

    AlertDialog(
        onDismissRequest = { viewModel.cancelEditing() },
        title = { Text(stringResource(R.string.products_edit_title, product.name)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = defaultUnit.value,
                    onValueChange = DefaultUnitSetter(defaultUnit),
                    label = { Text(stringResource(R.string.products_field_default_unit)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = minimumStock.value,
                    onValueChange = MinimumStockSetter(minimumStock),
                    label = { Text(stringResource(R.string.products_field_minimum_stock)) },
                    supportingText = { MinimumStockHelpText(parsedMinimum) },
                    isError = parsedMinimum == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = shelfLifeDays.value,
                    onValueChange = ShelfLifeDaysSetter(shelfLifeDays),
                    label = { Text(stringResource(R.string.products_field_shelf_life)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = storageType.value,
                    onValueChange = StorageTypeSetter(storageType),
                    label = { Text(stringResource(R.string.products_field_storage_type)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = notes.value,
                    onValueChange = NotesSetter(notes),
                    label = { Text(stringResource(R.string.products_field_notes)) },
                )
                // Mealie food: the linked food's name (or its id until the foods are loaded).
                Text(
                    text = stringResource(R.string.products_field_mealie_food),
                    style = MaterialTheme.typography.labelMedium,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = mealieLabel ?: stringResource(R.string.products_mealie_not_linked),
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = { viewModel.openFoodPicker() }) {
                        Text(stringResource(R.string.products_mealie_choose))
                    }
                    if (mealieLabel != null) {
                        TextButton(onClick = { viewModel.unlinkFood(product.id) }) {
                            Text(stringResource(R.string.products_mealie_unlink))
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = SaveProductEditAction(
                    onSave = { update -> viewModel.saveProduct(product.id, update) },
                    parsedMinimum = parsedMinimum,
                    parsedShelfLife = parsedShelfLife,
                    defaultUnit = defaultUnit,
                    notes = notes,
                    storageType = storageType,
                ),
                enabled = !uiState.isSaving,
            ) {
                Text(stringResource(R.string.products_save))
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.cancelEditing() }) {
                Text(stringResource(R.string.products_cancel))
            }
        },
    )
}

@Composable
private fun MealieFoodPickerDialog(
    product: ProductDto,
    uiState: ProductsUiState,
    viewModel: ProductsViewModel,
) {
    val foods = filterMealieFoods(uiState.mealieFoods, uiState.foodQuery)

    AlertDialog(
        onDismissRequest = { viewModel.closeFoodPicker() },
        title = { Text(stringResource(R.string.products_mealie_picker_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = uiState.foodQuery,
                    onValueChange = { viewModel.setFoodQuery(it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.products_mealie_picker_search)) },
                    singleLine = true,
                )
                if (uiState.isLoadingFoods) {
                    CircularProgressIndicator()
                } else if (foods.isEmpty()) {
                    Text(stringResource(R.string.products_mealie_picker_empty))
                } else {
                    // Picking a food links it at once; the picker closes when the link is saved.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 320.dp),
                        content = MealieFoodPickerListContent(foods) { food -> viewModel.linkFood(product.id, food) },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.closeFoodPicker() }) {
                Text(stringResource(R.string.products_cancel))
            }
        },
    )
}
