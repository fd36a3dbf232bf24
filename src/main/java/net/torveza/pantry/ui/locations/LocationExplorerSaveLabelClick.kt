/*
 * Saves a location's label bitmap to storage through QrCodeGenerator, passing the bare name
 * without the "Lokasjon_" prefix that printing adds.
 */
package net.torveza.pantry.ui.locations

import android.content.Context
import android.graphics.Bitmap
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.util.QrCodeGenerator

internal fun locationExplorerSaveLabelClick(
    context: Context,
    labelBitmap: Bitmap,
    loc: LocationTreeNodeDto,
) = QrCodeGenerator.saveBitmapToStorage(
    context, labelBitmap, loc.name
)
