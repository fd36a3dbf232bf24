/*
 * Draws the edit icon in the theme's primary color; it is invoked as EditBatchIcon() inside the
 * batch row's edit IconButton.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Primary-tinted edit icon. */
internal object EditBatchIcon {
  /**
   * The content description is the button's only accessible label, since the IconButton has no
   * text of its own.
   */
  @Composable
  public operator fun invoke() {
    // Tint comes from the theme's primary color, so it changes with whatever color scheme is
    // active.
    Icon(
      Icons.Default.Edit,
      stringResource(R.string.batch_edit_title_short),
      tint = MaterialTheme.colorScheme.primary,
    )
  }
}
