/*
 * Draws the deduct-one icon in the theme's error color. LocationDetailBatchCardContent places it
 * in an IconButton that passes the batch to its deduct callback.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

/** Error-tinted icon for deducting one unit. */
internal object DeductBatchIcon {
  /**
   * invoke lets callers write DeductBatchIcon() as if it were a composable function.
   */
  @Composable
  public operator fun invoke() {
    // The tint recolors only the icon; the description stays set, so screen readers still announce
    // the deduct action.
    Icon(
      Icons.Default.RemoveCircleOutline,
      stringResource(R.string.locations_deduct_one),
      tint = MaterialTheme.colorScheme.error,
    )
  }
}
