/*
 * Callable object that, on every invocation, runs one LoadProductsAction built once from the given
 * view model.
 */
package net.torveza.pantry.ui.products

/**
 * The top bar's reload button; reloads through [LoadProductsAction] with the current query.
 */
internal class TopBarActionClick(
    viewModel: ProductsViewModel,
) : () -> Unit {
    private val loadProducts = LoadProductsAction(viewModel)

    override fun invoke() {
        loadProducts()
    }
}
