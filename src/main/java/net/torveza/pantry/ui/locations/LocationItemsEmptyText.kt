/*
 * Renders a muted placeholder line for an empty items list, using the theme's bodyMedium style and
 * onSurfaceVariant color.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Text shown when there are no items. */
internal object LocationItemsEmptyText {
  /**
   * Because of the LazyItemScope receiver, this can only be called where that scope is in effect,
   * which means inside a lazy list item block.
   */
  @Composable
  public operator fun LazyItemScope.invoke() {
    Text(
      text = stringResource(R.string.locations_items_empty),
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
