package net.torveza.pantry.ui.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Actions slot of the products top app bar.
internal fun TopBarActions(viewModel: ProductsViewModel): @Composable RowScope.() -> Unit = {
    IconButton(onClick = TopBarActionClick(viewModel), content = TopBarActionIcon)
}
