/*
 * Provides the trailing spacer as a LazyItemScope invoke operator, so it can only be called from
 * inside a lazy list item's content.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Bottom spacer at the end of the list. */
internal object LocationDetailBottomSpacer {
  @Composable
  public operator fun LazyItemScope.invoke() {
    // Adds a fixed 80dp of empty scroll space after the last row, in density-independent units.
    Spacer(Modifier.height(80.dp))
  }
}
