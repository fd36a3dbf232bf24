/*
 * Forwards each change to the search text to the view model's setQuery.
 */
package net.torveza.pantry.ui.products

internal class SetQueryAction(private val viewModel: ProductsViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setQuery(query)
    }
}
