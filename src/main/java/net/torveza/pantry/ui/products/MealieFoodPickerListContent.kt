/*
 * Builds the rows of a lazy list for picking a food: one clickable row per entry in foods, showing
 * the name in semibold and, below it, any nonblank description in a smaller, muted style. Tapping
 * a row hands that food to onPick. The content type for each row comes from
 * MealieFoodContentTypeLookup, which reads the same foods list by index, so the row count and the
 * lookup always agree.
 */
package net.torveza.pantry.ui.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.data.model.MealieFoodDto

internal class MealieFoodPickerListContent(
    private val foods: List<MealieFoodDto>,
    private val onPick: (MealieFoodDto) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Called with the list's scope; adds foods.size rows, and none when foods is empty.
     */
    override fun invoke(listScope: LazyListScope) {
        // Every food shares the same (null) content type.
        val contentTypeOf: (MealieFoodDto) -> Any? = { null }
        // With no key given, rows are tracked by their position in foods rather than by food
        // identity.
        listScope.items(
            count = foods.size,
            key = null,
            contentType = MealieFoodContentTypeLookup(contentTypeOf, foods),
        ) { index ->
            val food = foods[index]
            // Remembered on onPick and food, so the same click lambda survives recomposition until
            // either of them changes.
            val clickAction: () -> Unit = remember(onPick, food) { { onPick(food) } }
            // Clickable comes before padding, so the tap area includes the vertical padding around
            // the text.
            val modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = clickAction)
                .padding(vertical = 10.dp)
            val columnVerticalArrangement = Arrangement.Top
            val columnHorizontalAlignment = Alignment.Start
            val columnContent: @Composable ColumnScope.() -> Unit = {
                val text = food.name
                val textFontWeight = FontWeight.SemiBold
                Text(
                    text = text,
                    fontWeight = textFontWeight,
                )
                // A blank description is not shown.
                val description = food.description?.takeIf { it.isNotBlank() }
                description?.let { textDescription ->
                    val descriptionStyle = MaterialTheme.typography.bodySmall
                    Text(
                        text = textDescription,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = descriptionStyle,
                    )
                }
            }
            Column(
                modifier = modifier,
                verticalArrangement = columnVerticalArrangement,
                horizontalAlignment = columnHorizontalAlignment,
                content = columnContent,
            )
        }
    }
}
