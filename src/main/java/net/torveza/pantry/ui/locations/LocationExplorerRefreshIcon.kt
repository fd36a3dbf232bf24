/*
 * Draws the filled refresh icon and labels it with a localized string for accessibility.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Refresh icon. */
internal object LocationExplorerRefreshIcon {
  /**
   * Calling LocationExplorerRefreshIcon() runs this operator, which must run inside a composition
   * because it reads string resources.
   */
  @Composable
  public operator fun invoke() {
    Icon(Icons.Default.Refresh, stringResource(R.string.action_refresh))
  }
}
