/*
 * Draws the filled back-arrow icon and labels it with a localized string for accessibility.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Back arrow icon. */
internal object LocationExplorerBackIcon {
  /**
   * The invoke operator lets callers write LocationExplorerBackIcon() like an ordinary composable
   * call.
   */
  @Composable
  public operator fun invoke() {
    Icon(Icons.Default.ArrowBack, stringResource(R.string.action_back))
  }
}
