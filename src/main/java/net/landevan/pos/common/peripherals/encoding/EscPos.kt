package net.landevan.pos.common.peripherals.encoding

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color

import alsaria.Alsaria

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

/**
 * ESC/POS printers (Epson and compatibles): receipt markup to command bytes, receipts as raster
 * images, and logos stored in the printer's NV memory. Each char of the result is one byte.
 */
class EscPos {
    companion object {
        private const val PAGE_WIDTH = 576

        fun format(text: String): String {
            // Line breaks are taken out before any command goes in, so a command byte of 10 or 13
            // (a barcode's length) stays.
            return text
                .replace("\r", "")
                .replace("\n", "")
                .replace("""<BARCODE (.*?)>""".toRegex(RegexOption.MULTILINE)) {
                    // CODE128 code set B, 80 dots high, module width 2, readable text below
                    val data = it.groups[1]?.value ?: ""
                    "\u001Dh\u0050\u001Dw\u0002\u001DH\u0002\u001Dk\u0049" + (data.length + 2).toChar() + "{B" + data
                }
                .replace("<FEED5>", "\u001Bd\u0005")
                .replace("<PARTIALCUT>", "\u001DV\u0001")
                .replace("<CUTTER>", "\u001DV\u0000")
                .replace("<LEFT>", "\u001Ba\u0000")
                .replace("<CENTER>", "\u001Ba\u0001")
                .replace("<RIGHT>", "\u001Ba\u0002")
                .replace("<SWEDEN>", "\u001BR\u0005")
                .replace("<FONTA>", "\u001BM\u0000")
                .replace("<FONTB>", "\u001BM\u0001")
                .replace("<FONTC>", "\u001BM\u0002")
                .replace("<FEED_MIN>", "\u001B3\u0018")
                .replace("<FEED_NORMAL>", "\u001B2")
                .replace("<LOGO>", "\u001Cp\u0001\u0000")
                .replace("""<LOGO([0-5])>""".toRegex()) {
                    // NV images are numbered from 1; LOGO0 is the first one stored
                    "\u001Cp" + (it.groupValues[1].toInt() + 1).toChar() + "\u0000"
                }
                .replace("<BOLD>", "\u001BE\u0001")
                .replace("<EMPH>", "\u001BE\u0001")
                .replace("</EMPH>", "\u001BE\u0000")
                .replace("<NORMAL>", "\u001B!\u0000")
                .replace("<CP1252>", "\u001Bt\u0010")
                .replace("<DOUBLESIZE>", "\u001D!\u0011")
                .replace("</DOUBLESIZE>", "\u001D!\u0000")
                .replace("<DOUBLEHEIGHT>", "\u001D!\u0001")
                .replace("</DOUBLEHEIGHT>", "\u001D!\u0000")
                .replace("<DOUBLEWIDTH>", "\u001D!\u0010")
                .replace("</DOUBLEWIDTH>", "\u001D!\u0000")
                .replace("<DRAWER>", "\u001Bp\u0000\u0019\u0064")
                .replace("<BUZZER>", "\u001BB\u0003\u0002")
                .replace("<LF>", "\n")
        }

        /**
         * The receipt markup drawn as a PAGE_WIDTH-dot raster image (GS v 0), or null when it
         * can't be drawn.
         */
        fun createBitmap(appState: IState, text: String): ByteArray? {
            val bm = createBitmapImage2(appState, text, PAGE_WIDTH) ?: return null
            return raster(bm)
        }

        /**
         * The receipt markup drawn by the Alsaria renderer into a bitmap [width] dots wide.
         */
        fun createBitmapImage2(appState: IState, text: String, width: Int): Bitmap? {
            val png = Alsaria.receiptToBitmap(text, width.toLong(), 1, ByteArray(0))
            if (png == null) {
                Timber.e("cannot draw receipt")
                return null
            }
            return BitmapFactory.decodeByteArray(png, 0, png.size)
        }

        /**
         * Defines the logos as NV bit images 1..n (FS q), one for each slot up to the last one
         * given; an empty slot gets a blank 8x8 image so that LOGOn stays image n+1.
         */
        fun ConvertBitmapsToNV(bitmaps: List<Bitmap?>): ByteArrayOutputStream {
            val count = bitmaps.indexOfLast { it != null } + 1
            val out = ByteArrayOutputStream()
            if (count == 0)
                return out
            out.write(byteArrayOf(0x1C, 0x71, count.toByte()))
            for (i in 0 until count) {
                val bm = bitmaps[i]?.let { fit(it) }
                val w = (bm?.width ?: 8) / 8
                val h = (bm?.height ?: 8) / 8
                out.write(byteArrayOf((w and 0xFF).toByte(), (w shr 8).toByte(), (h and 0xFF).toByte(), (h shr 8).toByte()))
                // Column by column from the left, each column top down, 8 dots a byte, MSB on top
                for (x in 0 until w * 8) {
                    for (y in 0 until h * 8 step 8) {
                        var b = 0
                        for (bit in 0..7)
                            b = (b shl 1) or (if (bm != null && dark(bm.getPixel(x, y + bit))) 1 else 0)
                        out.write(b)
                    }
                }
            }
            return out
        }

        // GS v 0 in bands of at most 256 lines, rows from the top, 8 dots a byte, MSB on the left
        private fun raster(bm: Bitmap): ByteArray {
            val out = ByteArrayOutputStream()
            val wb = (bm.width + 7) / 8
            for (top in 0 until bm.height step 256) {
                val lines = minOf(256, bm.height - top)
                out.write(byteArrayOf(0x1D, 0x76, 0x30, 0, (wb and 0xFF).toByte(), (wb shr 8).toByte(),
                    (lines and 0xFF).toByte(), (lines shr 8).toByte()))
                for (y in top until top + lines) {
                    for (xb in 0 until wb) {
                        var b = 0
                        for (bit in 0..7) {
                            val x = xb * 8 + bit
                            b = (b shl 1) or (if (x < bm.width && dark(bm.getPixel(x, y))) 1 else 0)
                        }
                        out.write(b)
                    }
                }
            }
            return out.toByteArray()
        }

        // At most PAGE_WIDTH dots wide (scaled down keeping the aspect), both sides padded to whole
        // bytes with white
        private fun fit(src: Bitmap): Bitmap {
            val scale = if (src.width > PAGE_WIDTH) PAGE_WIDTH.toFloat() / src.width else 1f
            val w = maxOf(1, (src.width * scale).toInt())
            val h = maxOf(1, (src.height * scale).toInt())
            val out = Bitmap.createBitmap((w + 7) / 8 * 8, (h + 7) / 8 * 8, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(Bitmap.createScaledBitmap(src, w, h, true), 0f, 0f, null)
            return out
        }

        private fun dark(pixel: Int): Boolean {
            if (Color.alpha(pixel) < 128)
                return false
            return 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel) < 128
        }
    }
}
