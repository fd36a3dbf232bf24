/*
 * Composable line that summarises a portion from a fixed total quantity plus the current unit and
 * count states. The quantity is fixed when the object is built. The unit and count are read on
 * each composition, so changes to them redraw the text.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R

internal class PortionSummaryText(
    private val totalQty: Double,
    private val selectedUnit: MutableState<String>,
    private val count: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // Whole quantities are shown without a decimal part
        val qtyText = if (totalQty % 1.0 == 0.0) totalQty.toInt().toString() else totalQty.toString()
        // The string resource receives three arguments in order: quantity text, unit, and count.
        Text(
            text = stringResource(R.string.portion_summary, qtyText, selectedUnit.value, count.intValue),
            modifier = Modifier.padding(10.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
