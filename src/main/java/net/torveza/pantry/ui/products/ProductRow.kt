package net.torveza.pantry.ui.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.ui.dashboard.formatQuantity

/**
 * One product in the list: name, stock in the product's default unit, and whether it is linked to
 * a Mealie food. A blank food id counts as not linked.
 */
@Composable
internal fun ProductRow(product: ProductDto, onClick: () -> Unit) {
    val isLinked = !product.mealieFoodId.isNullOrBlank()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(
            text = product.name,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = stringResource(R.string.products_stock_summary, formatQuantity(product.totalStock), product.defaultUnit),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = stringResource(
                if (isLinked) R.string.products_row_mealie_linked else R.string.products_row_mealie_not_linked,
            ),
            style = MaterialTheme.typography.labelSmall,
            color = if (isLinked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    HorizontalDivider()
}
