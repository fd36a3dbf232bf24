/*
 * Click handler that passes its one fixed product to the view model's startEditing each time it is
 * invoked.
 */
package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.ProductDto

internal class EditProductAction(private val viewModel: ProductsViewModel, private val product: ProductDto
) : () -> Unit {
    override fun invoke() {
        viewModel.startEditing(product)
    }
}
