package net.landevan.pos.peripherals

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

import net.landevan.pos.IState

import timber.log.Timber

class BrotherQL (private val appState: IState){

    /**
     * Fixed 442-byte job header: 400 zero bytes, then ESC @, the ESC i settings and finally M 00.
     * The 912 only presizes the stream.
     */
    fun PrintHeader(): ByteArrayOutputStream {
        val ret = ByteArrayOutputStream(912)
        // Init
        for (i in 0 until 400) ret.write(0x00)
        ret.write(0x1B)
        ret.write(0x40)
        // Set mode
        ret.write(0x1B)
        ret.write(0x69)
        ret.write(0x61)
        ret.write(0x01)

        ret.write(0x1B) // ESC i !
        ret.write(0x69)
        ret.write(0x21)
        ret.write(0x01)

        // media and info
        ret.write(0x1B) // ESC i z
        ret.write(0x69)
        ret.write(0x7A)
        ret.write(0x86)
        ret.write(0x0a)
        ret.write(0x3e)
        ret.write(0x00)
        ret.write(0xa0)
        ret.write(0x05)
        ret.write(0x00)
        ret.write(0x00)
        ret.write(0x00)
        ret.write(0x00)

        ret.write(0x1B)
        ret.write(0x69)
        ret.write(0x4D)
        ret.write(0x40)

        // set cutter
        ret.write(0x1B)
        ret.write(0x69)
        ret.write(0x41)
        ret.write(0x01) // 01 1 label/cut 02 2 label/cut

        // ADVANCED MODE
        ret.write(0x1b); // ESC i K
        ret.write(0x69)
        ret.write(75);
        ret.write(9)

        ret.write(0x1B) // ESC i d
        ret.write(0x69)
        ret.write(0x64)
        ret.write(0x23)
        ret.write(0x00)

        ret.write(0x4D) // M
        ret.write(0x00)

        return ret
    }

    // Image must be max 720 pix wide
    @Throws(Exception::class)
    fun PrintBitmap(bm: Bitmap): ByteArrayOutputStream { // black text on white transparent back. Raster graphics
        Timber.d("Image size: ${bm.width}x${bm.height}")
        // Rounds up to whole bytes of 8 dots. 720 px gives 90, and 100 px gives 13, so printHeight
        // is 104.
        var width = (bm.width+7)/8
        var height = (bm.height+7)/8
        // Width is always forced to 90 bytes (720 dots). Wider bitmaps are cut; narrower ones are
        // padded with pixel 0.
        if (width != 90) width = 90

        val printWidth = width*8
        val printHeight = height*8
        Timber.d("Print size: ${printWidth}x${printHeight}")

        // This is only the initial capacity. A row really takes 2 × (3 + 90) bytes, and the stream
        // grows as needed.
        val ret = ByteArrayOutputStream((width + 4) * printHeight + 0 + 912)

        var bit = 0
        var byteCount = 0
        // Rows run from printHeight down to 0. Any pixel outside the bitmap reads as 0, which
        // leaves its bit clear.
        for (line in printHeight downTo 0) {
            ret.write(0x77)
            ret.write(0x01)
            ret.write(width) // bytes per line
            byteCount = 0
            for (pos in 0 until printWidth step 8) {
                bit = 0
                for (i in 0..7) {
                    val x = pos + i
                    var pixel: Int = 0;
                    try {
                        pixel = bm.getPixel(x, line)
                    }
                    catch (e: Exception) {} // ignore, pixels outside picture
                    // Packs the leftmost pixel into the high bit. The pixel is an Android ARGB int
                    // (red bits 16–23, green 8–15, blue 0–7). A set bit means an opaque pixel
                    // (alpha above 128) with gray below 128.
                    bit = bit shl 1
                    // gray = r*0.3 + g*0.59 + b*0.11, cut at 128
                    var gray = ((pixel shr 16) and 0xff) * 0.3 + (pixel and 0xff) * 0.11 + ((pixel shr 8) and 0xff) * 0.59
                    if (gray < 128 && ((pixel ushr 24) and 0xff) > 128) {            bit = bit or 1  }
                }
                ret.write(bit)
                byteCount ++
            }
            // Both checks hold as long as width stays forced to 90.
            if (byteCount != width) throw Exception("byte length $byteCount")
            if (byteCount != 90) throw Exception("byte length $byteCount")

            // Each row goes out twice: the gray plane under 77 01 above, then the red plane under
            // 77 02.
            ret.write(0x77)
            ret.write(0x02)
            ret.write(width) // bytes per line
            byteCount = 0
            for (pos in 0 until printWidth step 8) {
                bit = 0
                for (i in 0..7) {
                    val x = pos + i
                    var pixel: Int = 0;
                    try {
                        pixel = bm.getPixel(x, line)
                    }
                    catch (e: Exception) {} // ignore, pixels outside picture
                    bit = bit shl 1
                    // red above 128 with green and blue below 128
                    var red = ((pixel shr 16) and 0xff) * 1.0
                    if (red > 128 && ((pixel shr 8) and 0xff) < 128 && (pixel and 0xff) < 128) {            bit = bit or 1  }
                }
                ret.write(bit)
                byteCount ++
            }
            if (byteCount != 90) throw Exception("byte length $byteCount")

        }
        return ret
    }

    @Throws(Exception::class)
    fun format(alltext: String): ByteArrayOutputStream {

        // Each non-empty segment becomes one 720-dot bitmap. "a<CUTTER><CUTTER>b" gives two pages
        // with one 0x0c between them. Empty input yields only the header and 0x1a.
        val lines = alltext.split("<CUTTER>")

        val ret = PrintHeader()

        var firstPage = true // No cutter needed, first pages does not need eject

        for (line in lines) {
            if (line != "") {

                if (!firstPage) ret.write(0x0c)
                firstPage = false

            ret.write(PrintBitmap(GraphicsReceipt(appState).createBitmap(720, line)).toByteArray())

            }
        }
        // 0x1a closes the job after the last page.
        ret.write(0x1a)
        return ret
    }



}
