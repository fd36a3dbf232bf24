package net.torveza.pantry.ui.products

import kotlin.jvm.internal.Lambda

/**
 * Forwards each search-field change to the view model as the new query.
 */
internal class SetQueryAction(private val viewModel: ProductsViewModel) : Lambda<Unit>(1),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.setQuery(p1)
    }
}
