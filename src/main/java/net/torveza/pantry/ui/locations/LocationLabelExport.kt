package net.torveza.pantry.ui.locations

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import net.torveza.pantry.data.model.LocationTreeNodeDto
import net.torveza.pantry.util.QrCodeGenerator

/**
 * The PNG export is the dialog's save click: the label lands in Pictures under the location name.
 */
internal fun exportLabelPng(context: Context, bitmap: Bitmap, loc: LocationTreeNodeDto) =
    locationExplorerSaveLabelClick(context, bitmap, loc)

/** Lossless WebP where the platform has it (API 30+), otherwise the older WebP encoder. */
@Suppress("DEPRECATION")
internal fun exportLabelWebp(context: Context, bitmap: Bitmap, loc: LocationTreeNodeDto) =
    QrCodeGenerator.saveToPictures(context, "${loc.name}.webp", "image/webp") {
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bitmap.CompressFormat.WEBP_LOSSLESS
        } else {
            Bitmap.CompressFormat.WEBP
        }
        bitmap.compress(format, 100, it)
    }

/**
 * The SVG wraps the same bitmap, embedded as a base64 PNG image of the label's own size.
 */
internal fun exportLabelSvg(context: Context, bitmap: Bitmap, loc: LocationTreeNodeDto) {
    val png = ByteArrayOutputStream()
        .also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        .toByteArray()
    val w = bitmap.width
    val h = bitmap.height
    val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"$w\" height=\"$h\" " +
        "viewBox=\"0 0 $w $h\"><image width=\"$w\" height=\"$h\" " +
        "href=\"data:image/png;base64,${Base64.encodeToString(png, Base64.NO_WRAP)}\"/></svg>"
    QrCodeGenerator.saveToPictures(context, "${loc.name}.svg", "image/svg+xml") {
        it.write(svg.toByteArray())
    }
}
