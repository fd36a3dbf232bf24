/*
 * Prints a location's label bitmap through QrCodeGenerator and passes "Lokasjon_" plus the name,
 * so a location named Shelf gives "Lokasjon_Shelf".
 */
package net.torveza.pantry.ui.locations

import android.content.Context
import android.graphics.Bitmap
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.util.QrCodeGenerator

internal fun locationExplorerPrintLabelClick(
    context: Context,
    labelBitmap: Bitmap,
    loc: LocationTreeNodeDto,
) = QrCodeGenerator.printLabelBitmap(
    context, labelBitmap, "Lokasjon_${loc.name}"
)
