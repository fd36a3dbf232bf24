/*
 * Builds location labels and sends them out of the app. generateLabelBitmap draws the label, and
 * the bitmap it returns is passed to one of the print, save or share functions, which share no
 * state and do not depend on each other. Saving goes through saveToPictures, a general MediaStore
 * writer that takes its bytes from a callback. Sharing writes a cache file and exposes it through
 * a FileProvider URI.
 */
package net.torveza.pantry.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.print.PrintHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.OutputStream
import net.torveza.pantry.R

/**
 * Location labels drawn on the device: a QR code with the location name under it, and the ways a
 * label leaves the app (printer, Pictures, share sheet).
 */
object QrCodeGenerator {

    /** Black on white: a [size] px square QR code of [content], [title] in a strip below it. */
    fun generateLabelBitmap(content: String, title: String, size: Int = 600): Bitmap {
        // The MARGIN hint asks ZXing for a one-module quiet zone instead of its default, which
        // leaves more of the square for the code itself.
        val matrix = QRCodeWriter().encode(
            content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1)
        )
        // The fill is row-major: pixel i is column i % size and row i / size, so with size 600
        // index 601 reads the module at x 1, y 1.
        val pixels = IntArray(size * size) { i ->
            if (matrix[i % size, i / size]) Color.BLACK else Color.WHITE
        }
        // For the default size of 600 the strip is 100 px tall, making the bitmap 600 × 700. The
        // text is then 50 px high, with its baseline at y 660, centred at x 300.
        val textHeight = size / 6
        val bitmap = Bitmap.createBitmap(size, size + textHeight, Bitmap.Config.ARGB_8888)
        // The strip below the code also has to be white, and setPixels only overwrites the top
        // square.
        bitmap.eraseColor(Color.WHITE)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = textHeight * 0.5f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        Canvas(bitmap).drawText(title, size / 2f, size + textHeight * 0.6f, paint)
        return bitmap
    }

    /** Hands the label to the system print dialog, scaled to fit the page. */
    fun printLabelBitmap(context: Context, bitmap: Bitmap, jobName: String) {
        PrintHelper(context).apply { scaleMode = PrintHelper.SCALE_MODE_FIT }
            .printBitmap(jobName, bitmap)
    }

    /** Saves the label as "[name].png" in Pictures. */
    fun saveBitmapToStorage(context: Context, bitmap: Bitmap, name: String) =
        saveToPictures(context, "$name.png", "image/png") {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

    /**
     * Writes a new file into Pictures through MediaStore and tells the user the outcome in a
     * toast.
     */
    fun saveToPictures(
        context: Context,
        fileName: String,
        mimeType: String,
        write: (OutputStream) -> Unit,
    ) {
        val saved = runCatching {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            }
            val uri = context.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            // A null from insert or openOutputStream throws through !!, and so does any exception
            // from write. runCatching turns each of these into the failure toast.
            context.contentResolver.openOutputStream(uri)!!.use(write)
        }.isSuccess
        Toast.makeText(
            context,
            if (saved) R.string.label_saved_to_pictures else R.string.label_save_failed,
            Toast.LENGTH_SHORT,
        ).show()
    }

    /**
     * Writes the label as a PNG into the cache's labels/ folder (file_paths.xml) and offers it to
     * other apps through the FileProvider.
     */
    fun shareLabelBitmap(context: Context, bitmap: Bitmap, name: String) {
        // The file name keeps only letters, digits, "." and "-": a "/" in a name is no folder.
        val fileName = name.replace(Regex("[^A-Za-z0-9.-]"), "_") + ".png"
        // mkdirs creates the labels folder on first use and does nothing when it already exists. A
        // label whose cleaned name repeats overwrites the earlier file.
        val file = File(File(context.cacheDir, "labels").apply { mkdirs() }, fileName)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.label_share_subject, name))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(
            Intent.createChooser(send, context.getString(R.string.label_share_chooser))
        )
    }
}
