/*
 * Renders the bold header text shown above the items list, with its text taken from a localized
 * string resource.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import net.torveza.pantry.R

/** Bold header above the items list. */
internal object LocationItemsHeader {
  /**
   * The LazyItemScope receiver limits calls to lazy list item content, and the explicit
   * FontWeight.Bold replaces the weight that titleSmall would give.
   */
  @Composable
  public operator fun LazyItemScope.invoke() {
    Text(
      text = stringResource(R.string.locations_items_header),
      style = MaterialTheme.typography.titleSmall,
      fontWeight = FontWeight.Bold,
    )
  }
}
