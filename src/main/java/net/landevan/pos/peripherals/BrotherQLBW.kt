package net.landevan.pos.peripherals

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

import net.landevan.pos.IState

import timber.log.Timber

class BrotherQLBW (private val appState: IState){

    /**
     * Same 442-byte header as BrotherQL, except for ESC i z bytes 0xd0 0x02 and the ESC i K value
     * 8.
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
        ret.write(0xd0)
        ret.write(0x02)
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
        ret.write(8)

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
        var width = (bm.width+7)/8
        var height = (bm.height+7)/8
        // As in BrotherQL, a row is always 90 bytes, i.e. 720 dots.
        if (width != 90) width = 90

        val printWidth = width*8
        val printHeight = height*8
        Timber.d("Print size: ${printWidth}x${printHeight}")

        // Capacity estimate only. Here a row is 3 + 90 bytes, with a single plane.
        val ret = ByteArrayOutputStream((width + 3) * printHeight + 0 + 912)

        var bit = 0
        var byteCount = 0
        // Sends one block per row under prefix 67 00, from printHeight-1 down to 0. Pixels outside
        // the bitmap read as 0, so their bit stays clear.
        for (line in printHeight - 1 downTo 0) {
            ret.write(0x67)
            ret.write(0x00)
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
                    // gray = r*0.3 + g*0.59 + b*0.11, cut at 32
                    val gray = ((pixel shr 16) and 0xff) * 0.30 + (pixel and 0xff) * 0.11 + ((pixel shr 8) and 0xff) * 0.59
                    // The low threshold means only near-black pixels leave the bit clear. For
                    // example, gray 40 sets it.
                    if (gray > 32) {            bit = bit or 1  }
                }
                ret.write(bit)
                byteCount ++
            }
            if (byteCount != width) throw Exception("byte length $byteCount")
            if (byteCount != 90) throw Exception("byte length $byteCount")
        }

        return ret
    }

    @Throws(Exception::class)
    fun format(alltext: String): ByteArrayOutputStream {

        // Same splitting as BrotherQL: empty segments are skipped and 0x0c goes only between
        // pages.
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
        ret.write(0x1a)
        return ret
    }



}
