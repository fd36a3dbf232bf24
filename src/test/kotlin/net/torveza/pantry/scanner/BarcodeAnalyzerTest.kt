/*
 * Feeds BarcodeAnalyzer synthetic luminance planes drawn from ZXing-encoded codes and collects
 * what its callback reports in found. JUnit makes a new instance for each test, so found starts
 * empty every time. The tests cover row padding, repeated frames and a frame turned a quarter.
 */
package net.torveza.pantry.scanner

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BarcodeAnalyzerTest {
    private val found = mutableListOf<Pair<String, BarcodeFormat>>()
    /**
     * Each detection is appended as (value, format), in order.
     */
    private val analyzer = BarcodeAnalyzer { value, format -> found += value to format }

    /** A white Y plane of [height] rows of [rowStride] bytes, with dark pixels where [dark] says. */
    private fun frame(rowStride: Int, height: Int, dark: (x: Int, y: Int) -> Boolean) =
        ByteArray(rowStride * height) { i -> if (dark(i % rowStride, i / rowStride)) 0 else -1 }

    /**
     * Out-of-range coordinates read as light, so a shifted code draws inside white margins instead
     * of throwing.
     */
    private fun BitMatrix.at(x: Int, y: Int) = x in 0 until width && y in 0 until height && get(x, y)

    @Test
    fun qrCodeInViewIsReportedOnceWhileItStays() {
        val qr = QRCodeWriter().encode("pantry://loc/fridge", BarcodeFormat.QR_CODE, 200, 200)
        // 320 × 240 frame whose rows are padded to 336 bytes, as camera planes often are.
        val y = frame(336, 240) { x, row -> x < 320 && qr.at(x - 60, row - 20) }

        // The 200 × 200 code sits at x 60..259 and y 20..219, and bytes 320..335 of each row stay
        // white padding. Stride 336 is passed apart from width 320. Three analyses of the same
        // frame are expected to produce one report.
        repeat(3) { analyzer.analyze(y, 336, 320, 240, 0) }

        assertEquals(listOf("pantry://loc/fridge" to BarcodeFormat.QR_CODE), found)
    }

    @Test
    fun eanHeldLevelOnPortraitScreenIsReadFromQuarterTurnedFrame() {
        val ean = EAN13Writer().encode("7038010000041", BarcodeFormat.EAN_13, 240, 60)
        // The sensor frame (320 × 240) shows the upright picture turned a quarter back: upright
        // pixel (col, row) sits at sensor (row, 239 - col), so the bars run along the rows.
        val y = frame(320, 240) { x, row -> ean.at(239 - row, x - 100) }

        // Rotation 90 is passed. Upright row r lands at sensor x = r + 100, so the 60 bar rows
        // fill sensor columns 100 to 159, and sensor row 0 holds upright column 239.
        analyzer.analyze(y, 320, 320, 240, 90)

        assertEquals(listOf("7038010000041" to BarcodeFormat.EAN_13), found)
    }
}
