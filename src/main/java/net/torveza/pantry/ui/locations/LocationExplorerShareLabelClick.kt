/*
 * Shares a location's label bitmap through QrCodeGenerator, passing the bare location name without
 * the prefix that printing adds.
 */
package net.torveza.pantry.ui.locations

import android.content.Context
import android.graphics.Bitmap
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.util.QrCodeGenerator

internal fun locationExplorerShareLabelClick(
    context: Context,
    labelBitmap: Bitmap,
    loc: LocationTreeNodeDto,
) = QrCodeGenerator.shareLabelBitmap(context, labelBitmap, loc.name)
