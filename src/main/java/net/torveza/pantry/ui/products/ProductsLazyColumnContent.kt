package net.torveza.pantry.ui.products

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import kotlin.jvm.internal.Lambda

internal class ProductsLazyColumnContent(
    private val uiState: State<ProductsUiState>,
    private val viewModel: ProductsViewModel
) :
    Lambda<Unit>(1), Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        // Read once so the count, the type lookup and the rows all use one list.
        val items = uiState.value.products
        // With no key, rows are keyed by position.
        val keyLookup: ((Int) -> Any)? = null
        p1.items(
            items.size, keyLookup,
            ItemContentTypeLookup(
                NullItemKey,
                items
            ),
            ProductItemContent(items, viewModel)
        )

        // Added after the products, so the footer comes last.
        p1.item(content = ProductsListFooter)

    }
}
