/*
 * Exposes the view model's product load as a no-argument callback.
 */
package net.torveza.pantry.ui.products

internal class LoadProductsAction(
    private val viewModel: ProductsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadProducts()
    }
}
