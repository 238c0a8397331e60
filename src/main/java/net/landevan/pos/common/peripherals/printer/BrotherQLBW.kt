package net.landevan.pos.common.peripherals.printer

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import alsaria.Alsaria

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

/**
 * Black-only variant. It renders one page through Alsaria with no "<CUTTER>" splitting, and
 * defaults to 50 mm media.
 */
class BrotherQLBW(private val appState: IState, private val mediaWidth: MediaWidth = MediaWidth.MM_50) {
    companion object {
        private const val BYTES_PER_LINE = 90 // 720 pins / 8 bits
        private const val INVALIDATE_BYTES = 400
        private const val BW_THRESHOLD = 128 // Binary threshold (0-255)
    }

    /**
     * Media widths for Brother QL label printers
     * Print head is 720 pins (width)
     */
    enum class MediaWidth(val widthByte: Int, val leftMarginPins: Int, val printableWidth: Int) {
        /**
         * leftMarginPins plus printableWidth stays within the 720 pins: 12+696=708, 0+590=590,
         * 12+554=566.
         */
        MM_62(0x3E, 12, 696),   // 62mm continuous
        MM_54(0x36, 0, 590),    // 54mm continuous
        MM_50(0x32, 12, 554),    // 50mm continuous
    }

    private fun writeJobInit(stream: ByteArrayOutputStream) {
        // Invalidate previous job
        repeat(INVALIDATE_BYTES) { stream.write(0x00) }
        // ESC @ - Initialize printer
        stream.write(0x1B)
        stream.write(0x40)
    }

    private fun writePageControlCodes(stream: ByteArrayOutputStream, rasterLineCount: Int) {
        // ESC i a 01 - Raster mode
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x61)
        stream.write(0x01)

        // ESC i ! 00
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x21)
        stream.write(0x00)

        // ESC i z - Media settings
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x7A)
        stream.write(0x86) // Flags: HEAD(02) + VALID(80) + LONG(04)
        stream.write(0x0A) // Media type: continuous
        // The width byte equals the width in millimetres: 0x3E=62, 0x36=54, 0x32=50.
        stream.write(mediaWidth.widthByte) // Media width in mm
        stream.write(0x00) // Media length: 0 for continuous
        // Raster lines (32-bit little-endian)
        stream.write(rasterLineCount and 0xFF)
        stream.write((rasterLineCount shr 8) and 0xFF)
        stream.write((rasterLineCount shr 16) and 0xFF)
        stream.write((rasterLineCount shr 24) and 0xFF)
        stream.write(0x00) // Page number
        stream.write(0x00) // Reserved

        // ESC i M 40 - Various mode settings
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x4D)
        stream.write(0x40)

        // ESC i A 01 - Cut every label
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x41)
        stream.write(0x01)

        // ESC i K 08 - Advanced mode flags
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x4B)
        stream.write(0x08)

        // ESC i d 23 00 - Feed amount
        stream.write(0x1B)
        stream.write(0x69)
        stream.write(0x64)
        stream.write(0x23)
        stream.write(0x00)

        // M 00 - Compression mode: none
        stream.write(0x4D)
        stream.write(0x00)
    }

    /**
     * Rows go top to bottom with no padding. The line count returned, and sent in the header, is
     * exactly the bitmap height.
     */
    private fun writeRasterData(stream: ByteArrayOutputStream, bm: Bitmap): Int {
        val margin = mediaWidth.leftMarginPins
        Timber.d("Image size: ${bm.width}x${bm.height}, media: $mediaWidth, left margin: $margin pins")
        Timber.d("Raster lines (bitmap height): ${bm.height}, pins used (bitmap width): ${bm.width}")

        // Send each row (height)
        for (row in 0 until bm.height) {
            // 'g' - transfer raster data
            stream.write(0x67)  // 'g' command
            stream.write(0x00)  // n1
            // n1=0 and n2=90, so every row carries exactly BYTES_PER_LINE bytes whatever the
            // bitmap width.
            stream.write(BYTES_PER_LINE)  // n2 = 90 bytes per row

            // Process BYTES_PER_LINE (90) bytes, with left margin offset
            for (byteIndex in 0 until BYTES_PER_LINE) {
                var byteValue = 0

                // Process 8 pixels per byte
                for (bit in 0 until 8) {
                    byteValue = byteValue shl 1

                    // Calculate position in printable area
                    val pinPosition = byteIndex * 8 + bit
                    // Pin p reads column p - margin. With margin 12, pins 0–11 stay white and pin
                    // 12 reads column bm.width-1 because of the mirror.
                    val printerPosition = pinPosition - margin

                    // Pins outside the printable area stay white
                    if (printerPosition in 0 until bm.width) {
                        // Read pixel: x=bm.width-1-printerPosition for horizontal mirror
                        val pixel = bm.getPixel(bm.width - 1 - printerPosition, row)
                        val luminance = 0.299 * ((pixel shr 16) and 0xFF) +
                                0.587 * ((pixel shr 8) and 0xFF) +
                                0.114 * (pixel and 0xFF)
                        // A strict less-than: luminance 127 prints black, 128 prints white.
                        if (luminance < BW_THRESHOLD) {
                            byteValue = byteValue or 0x01
                        }
                    }
                }

                stream.write(byteValue)
            }
        }

        return bm.height
    }

    fun format(alltext: String): ByteArrayOutputStream {
        val stream = ByteArrayOutputStream(4096)
        val list = appState.database.fileList
        var data = byteArrayOf()
        // If several entries are RECEIPT_LOGO0, the last one wins. A matching entry with a null
        // imageId or null file data throws NullPointerException from !!.
        list.forEach {
            if (it.type == "RECEIPT_LOGO0") {
                data = appState.database.getFileData(it.imageId!!)!!
            }
        }
        val png = Alsaria.receiptToBitmap(alltext, mediaWidth.printableWidth.toLong(), 0, data)
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        // No rounding here, unlike BrotherQL. The header count must equal the number of rows
        // writeRasterData sends.
        val printLines = bitmap.height

        writeJobInit(stream)
        writePageControlCodes(stream, printLines)
        writeRasterData(stream, bitmap)

        // 0x1A - Print and eject
        stream.write(0x1A)

        return stream
    }
}
