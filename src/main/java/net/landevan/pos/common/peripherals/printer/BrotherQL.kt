package net.landevan.pos.common.peripherals.printer

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.GraphicsReceipt

import timber.log.Timber

/**
 * Builds a two-colour (black and red) raster job for a 720-pin head. format() emits one page per
 * "<CUTTER>"-separated segment, all in a single stream.
 */
class BrotherQL(private val appState: IState) {
    companion object {
        /**
         * 90 bytes of 8 bits each gives 720 pins, the same as RASTER_WIDTH.
         */
        private const val BYTES_PER_LINE = 90
        private const val TOTAL_PINS = 720
        private const val INVALIDATE_BYTES = 400
        private const val RASTER_WIDTH = 720
    }

    private fun writeJobInit(stream: ByteArrayOutputStream) {
        // Invalidate previous job
        for (i in 0 until INVALIDATE_BYTES) {
            stream.write(0)
        }
        // ESC @ — Initialize printer
        stream.write(0x1B)
        stream.write(0x40)
    }

    private fun writePageControlCodes(stream: ByteArrayOutputStream, rasterLineCount: Int) {
        // ESC i a 01 — Raster print mode
        stream.write(0x1B); stream.write(0x69); stream.write(0x61); stream.write(0x01)
        // ESC i ! 00
        stream.write(0x1B); stream.write(0x69); stream.write(0x21); stream.write(0x00)
        // ESC i z [valid] [media_type] [width] [length] [raster_lo] [raster_hi1-3] [page] [starting]
        stream.write(0x1B); stream.write(0x69); stream.write(0x7A)
        stream.write(0x86) // flags: HEAD(02) + VALID(80) + LONG(04)
        stream.write(0x0A) // media type: endless (continuous)
        stream.write(0x3E) // width: 62mm
        stream.write(0x00) // length: 0 for endless
        // Raster line count in four bytes, little-endian. For example, 1000 lines is written as E8
        // 03 00 00.
        stream.write(rasterLineCount and 0xFF)
        stream.write((rasterLineCount shr 8) and 0xFF)
        stream.write((rasterLineCount shr 16) and 0xFF)
        stream.write((rasterLineCount shr 24) and 0xFF)
        stream.write(0x00) // page: 0
        stream.write(0x00) // starting page: 0
        // ESC i M [mode] — Various mode settings
        stream.write(0x1B); stream.write(0x69); stream.write(0x4D); stream.write(0x40)
        // ESC i A [count] — Cut every N labels (1 = cut every label)
        stream.write(0x1B); stream.write(0x69); stream.write(0x41); stream.write(0x01)
        // ESC i K [flags] — Advanced flags
        stream.write(0x1B); stream.write(0x69); stream.write(0x4B); stream.write(0x09)
        // ESC i d [feed] [scale] — Feed amount
        stream.write(0x1B); stream.write(0x69); stream.write(0x64); stream.write(0x23); stream.write(0x00) // 0x0023 = 35 units feed
        // M 00 — Compression mode
        stream.write(0x4D); stream.write(0x00)
    }

    /**
     * Red is tested first so a pixel never lands on both lines. Pure red (255,0,0) has luminance
     * 0.299*255 ≈ 76, which is under 128, so without the red check it would also print black.
     */
    private fun isBlackPixel(pixel: Int): Boolean {
        // Luminance < 128 and NOT red
        return (0.299 * ((pixel shr 16) and 0xFF) +
                0.587 * ((pixel shr 8) and 0xFF) +
                0.114 * (pixel and 0xFF)) < 128 && !isRedPixel(pixel)
    }

    /**
     * Strongly red means high R with low G and B. Dark or orange-ish reds that miss these bounds
     * fall back to the black test.
     */
    private fun isRedPixel(pixel: Int): Boolean {
        val r = (pixel shr 16) and 0xFF
        val g = (pixel shr 8) and 0xFF
        val b = pixel and 0xFF
        return r > 150 && g < 100 && b < 100
    }

    /**
     * Pixels past the right or bottom edge read as white. This blanks the padding rows and any
     * pins beyond a bitmap narrower than 720.
     */
    private fun safeGetPixel(bm: Bitmap, x: Int, y: Int): Int {
        return if (x < bm.width && y < bm.height) bm.getPixel(x, y) else android.graphics.Color.WHITE
    }

    private fun writeRasterData(stream: ByteArrayOutputStream, bm: Bitmap): Int {
        val rasterLines = bm.height
        // Height is rounded up to a multiple of 8. For example, 1001 rows become 1008, and the 7
        // extra rows print white through safeGetPixel.
        val printLines = ((rasterLines + 7) / 8) * 8

        Timber.d("Image size: ${bm.width}x${bm.height}")
        Timber.d("Print size: ${RASTER_WIDTH}x$printLines (raster lines: $printLines)")

        // Black raster line first, then red, sent in reverse line order
        for (y in printLines - 1 downTo 0) {
            // Black channel (pack pixels into bytes)
            stream.write(0x77); stream.write(0x01); stream.write(0x5A) // C1 header
            for (b in 0 until BYTES_PER_LINE) {
                var byteValue = 0
                for (bit in 0..7) {
                    // Shifting before OR-ing puts the leftmost of each 8 pixels in the most
                    // significant bit.
                    byteValue = byteValue shl 1
                    val x = b * 8 + bit
                    if (isBlackPixel(safeGetPixel(bm, x, y))) {
                        byteValue = byteValue or 0x01
                    }
                }
                stream.write(byteValue)
            }

            // Red channel (pack pixels into bytes)
            stream.write(0x77); stream.write(0x02); stream.write(0x5A) // C2 header
            for (b in 0 until BYTES_PER_LINE) {
                var byteValue = 0
                for (bit in 0..7) {
                    byteValue = byteValue shl 1
                    val x = b * 8 + bit
                    if (isRedPixel(safeGetPixel(bm, x, y))) {
                        byteValue = byteValue or 0x01
                    }
                }
                stream.write(byteValue)
            }
        }

        return printLines
    }

    fun format(alltext: String): ByteArrayOutputStream {
        // Empty segments, such as after a trailing "<CUTTER>", are dropped. With no pages left,
        // only the job init is sent.
        val pages = alltext.split("<CUTTER>").filter { it.isNotEmpty() }
        val stream = ByteArrayOutputStream(4096)

        writeJobInit(stream)

        pages.forEachIndexed { index, it ->
            val isLast = index == pages.size - 1
            val bitmap = GraphicsReceipt(appState).createBitmap(RASTER_WIDTH, it)
            // Must use the same rounding as writeRasterData, so the line count in the header
            // matches the lines actually sent.
            val printLines = ((bitmap.height + 7) / 8) * 8

            writePageControlCodes(stream, printLines)
            writeRasterData(stream, bitmap)

            // Only the final page ends with 0x1A. Earlier pages end with 0x0C, so the whole job
            // stays one stream.
            if (isLast) {
                stream.write(0x1A)  // Print and Eject - for last page
            } else {
                stream.write(0x0C)  // Form Feed - for intermediate pages
            }
        }

        return stream
    }
}
