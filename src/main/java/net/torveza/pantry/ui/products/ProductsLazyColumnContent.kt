/*
 * Fills a lazy list with one row per product in the current UI state, then one footer. The count,
 * content types and rows all read the same list snapshot, so their indices stay in step.
 */
package net.torveza.pantry.ui.products

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

internal class ProductsLazyColumnContent(
    private val uiState: State<ProductsUiState>,
    private val viewModel: ProductsViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        val items = uiState.value.products
        // With a null key, Compose identifies each row by its position.
        val keyLookup: ((Int) -> Any)? = null
        listScope.items(
            items.size, keyLookup,
            ItemContentTypeLookup(
                NullContentType,
                items
            ),
            ProductItemContent(items, viewModel)
        )

        listScope.item(content = ProductsListFooter)

    }
}
