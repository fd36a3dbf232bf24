/*
 * Shows one line under the minimum-stock field: the help text normally, or the invalid-number
 * message whenever parsedMinimum is null.
 */
package net.torveza.pantry.ui.products

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

@Composable
internal fun MinimumStockHelpText(parsedMinimum: Double?) {
    val text = if (parsedMinimum == null) {
        stringResource(R.string.products_invalid_number)
    } else {
        stringResource(R.string.products_minimum_stock_help)
    }
    Text(
        text = text,
    )
}
