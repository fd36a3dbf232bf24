/*
 * Supplies the create label as a RowScope invoke operator; AddLocationDialog calls it inside its
 * confirm TextButton, whose content lambda provides the RowScope receiver.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Label of the create button. */
internal object CreateLocationLabel {
  /**
   * The RowScope receiver means this runs only as content of a Row-based slot.
   */
  @Composable
  public operator fun RowScope.invoke() {
    Text(text = stringResource(R.string.action_create))
  }
}
