package net.torveza.pantry.scanner

import android.os.SystemClock
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes camera frames with zxing, reading only the Y (luminance) plane. A code is reported once
 * when it comes into view; while it stays in view it is not reported again, and it counts as gone
 * once no frame has shown it for [REPEAT_WINDOW_MS]. [onDetected] runs on the analysis thread.
 */
class BarcodeAnalyzer(
    private val onDetected: (value: String, format: BarcodeFormat) -> Unit,
) : ImageAnalysis.Analyzer {

    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to FORMATS))
    }
    private var lastValue: String? = null
    private var lastSeenAt = 0L

    override fun analyze(image: ImageProxy) {
        image.use {
            val plane = it.planes[0]
            val buffer = plane.buffer
            val data = ByteArray(buffer.remaining()).also { bytes -> buffer.get(bytes) }
            analyze(data, plane.rowStride, it.width, it.height, it.imageInfo.rotationDegrees)
        }
    }

    /**
     * Decodes one luminance frame. A frame turned a quarter by the sensor is turned upright first,
     * so a 1D barcode held level on screen crosses the rows zxing scans.
     */
    fun analyze(luminance: ByteArray, rowStride: Int, width: Int, height: Int, rotationDegrees: Int) {
        val source = if (rotationDegrees % 180 == 0) {
            PlanarYUVLuminanceSource(luminance, rowStride, height, 0, 0, width, height, false)
        } else {
            PlanarYUVLuminanceSource(rotate(luminance, rowStride, width, height), height, width, 0, 0, height, width, false)
        }
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            // NotFoundException and its siblings: no readable code in this frame.
            null
        } finally {
            reader.reset()
        }
        if (result == null) return
        val now = SystemClock.elapsedRealtime()
        val isRepeat = result.text == lastValue && now - lastSeenAt < REPEAT_WINDOW_MS
        lastValue = result.text
        lastSeenAt = now
        if (!isRepeat) onDetected(result.text, result.barcodeFormat)
    }

    /** Turns a width × height frame a quarter clockwise into a tightly packed height × width one. */
    private fun rotate(data: ByteArray, rowStride: Int, width: Int, height: Int): ByteArray {
        val out = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                out[x * height + (height - 1 - y)] = data[y * rowStride + x]
            }
        }
        return out
    }

    companion object {
        /** How long a code must be out of view before it counts as a new scan. */
        const val REPEAT_WINDOW_MS = 1500L

        private val FORMATS = listOf(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39,
        )
    }
}
