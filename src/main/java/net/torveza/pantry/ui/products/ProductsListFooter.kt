package net.torveza.pantry.ui.products

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Space after the last product, so the last row is not left under the bottom bar.
internal val ProductsListFooter: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(80.dp))
}
