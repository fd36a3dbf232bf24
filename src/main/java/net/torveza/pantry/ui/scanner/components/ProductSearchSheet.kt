/*
 * Renders a modal bottom sheet with a single-line query field, an optional progress bar, a prompt
 * or empty-result line, and a capped list of matches. The field shows the query parameter and only
 * forwards each edit to onQueryChange, so the caller must pass the new text back for typing to
 * appear. Tapping a row hands that product to onSelectResult, and the sheet does not close itself.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.ProductDto

/**
 * Manual product search. The query, results and loading flag belong to the caller; choosing a row
 * hands the product back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductSearchSheet(
    query: String,
    results: List<ProductDto>,
    isSearching: Boolean,
    onQueryChange: (String) -> Unit,
    onSelectResult: (ProductDto) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = stringResource(R.string.product_search_title),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(R.string.product_search_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = { Text(stringResource(R.string.product_search_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Drawn in addition to the list, so earlier results stay visible while a search runs.
            if (isSearching) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // A blank query shows the prompt; a finished search without hits shows the empty text.
            when {
                query.isBlank() -> Text(stringResource(R.string.product_search_prompt))
                // Example: query "rice" with no results and no search running shows the empty text
                // with "rice" in it; while a search runs, nothing appears here. A blank query
                // shows the prompt even if stale results are still listed below.
                results.isEmpty() && !isSearching -> Text(stringResource(R.string.product_search_empty, query))
            }
            // Capped at 400dp so long result lists scroll inside the sheet.
            LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                // Rows have no key, so they are tracked by position. The supporting line drops a
                // null brand and a blank EAN, and is empty when both are missing.
                items(results) { product ->
                    ListItem(
                        headlineContent = { Text(product.name) },
                        supportingContent = {
                            Text(listOfNotNull(product.brand, product.ean.ifBlank { null }).joinToString(" · "))
                        },
                        modifier = Modifier.clickable { onSelectResult(product) },
                    )
                }
            }
        }
    }
}
