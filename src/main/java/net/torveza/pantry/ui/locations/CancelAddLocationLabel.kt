/*
 * Supplies the cancel label as a RowScope invoke operator, which AddLocationDialog calls through
 * with(CancelAddLocationLabel) inside its dismiss button.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Label of the cancel button. */
internal object CancelAddLocationLabel {
  /**
   * Built the same way as the create label, so both buttons lay out their text alike.
   */
  @Composable
  public operator fun RowScope.invoke() {
    Text(text = stringResource(R.string.action_cancel))
  }
}
