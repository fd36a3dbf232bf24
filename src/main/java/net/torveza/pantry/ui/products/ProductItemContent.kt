package net.torveza.pantry.ui.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.torveza.pantry.data.model.ProductDto

// Row content for each product in the lazy list; clicking a row starts editing it.
internal fun ProductItemContent(
    items: List<ProductDto>,
    viewModel: ProductsViewModel
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val product = items[index]

    ProductRow(product = product, onClick = EditProductAction(viewModel, product))
}
