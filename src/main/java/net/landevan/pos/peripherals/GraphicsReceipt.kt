/*
 * Renders a tag-marked receipt string into one bitmap built from horizontal strips. createBitmap
 * sets the page width and opens a strip. parseText then splits the input into text runs and
 * angle-bracket tags. Each tag goes to handleTag together with the run just before it, which is
 * drawn first using the box, alignment, font and colour left by earlier tags. LF and FEED crop the
 * strip to currentHeight and append it to receiptParts, and createBitmap stacks all parts top to
 * bottom. createBitmap2 instead passes the text and a stored logo to Alsaria and decodes the image
 * bytes it returns.
 */
package net.landevan.pos.peripherals

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import alsaria.Alsaria

import net.landevan.pos.IState

import timber.log.Timber

import kotlin.math.abs

class GraphicsReceipt(private val appState: IState) {
    var receiptParts: ArrayList<Bitmap> = ArrayList(30)
    var currentImage: Bitmap? = null
    var currentCanvas: Canvas? = null
    /**
     * Lowest pixel row used in the current strip, which is where newLine crops it.
     */
    var currentHeight = 0
    /**
     * Replaced by the width given to createBitmap; 576 is used until then.
     */
    var pageWidth = 576
    val normalFont = Typeface.createFromAsset(appState.activity!!.assets,  "fonts/Signika-Regular.ttf")
    val boldFont = Typeface.createFromAsset(appState.activity!!.assets, "fonts/Signika-Medium.ttf")
    val condensedFont = Typeface.createFromAsset(appState.activity!!.assets, "fonts/NotoSansMono_SemiCondensed-Medium.ttf")
    val iconFont = Typeface.createFromAsset(appState.activity!!.assets,  "fonts/fa-regular-400.ttf")
    val iconFont2 = Typeface.createFromAsset(appState.activity!!.assets, "fonts/fa-brands-400.ttf")
    var fontSize = 24f
    var fontNum = 1
    /**
     * Box for the next text run (x, y, width, height), in strip coordinates, set by the CENTER,
     * LEFT and RIGHT tags and reset by LF.
     */
    var cx = 0
    var cy = 0
    var cw = 0
    var ch = 0
    var textType = "LEFT"

    /**
     * A strip is kept only if something raised currentHeight, so the first call from createBitmap
     * adds nothing; for example currentHeight 40 gives a pageWidth x 40 part. The new 2048-row
     * canvas is filled black, which becomes white if createBitmap inverts.
     */
    private fun newLine() {
        if (currentCanvas != null && currentHeight > 0) {
            Timber.d("** NEWLINE " + currentHeight + "\n")
            val bmp = Bitmap.createBitmap(currentImage!!, 0, 0, pageWidth, currentHeight)
            receiptParts.add(bmp)
        }
        currentImage = Bitmap.createBitmap(pageWidth, 2048, Bitmap.Config.ARGB_8888)
        currentCanvas = Canvas(currentImage!!)
        val paint = Paint()
        paint.color = Color.BLACK

        currentCanvas!!.drawRect(0f, 0f, pageWidth.toFloat(), 2048.toFloat(), paint)
        currentHeight = 0
    }

    /**
     * Maps the FONT tag number to a typeface; any number other than 1 to 5 falls back to the
     * regular font.
     */
    private fun getFont(): Typeface {
        return when (fontNum) {
            1 -> normalFont
            2 -> boldFont
            3 -> condensedFont
            4 -> iconFont
            5 -> iconFont2
            else -> normalFont
        }
    }

    var paint = Paint()

    /**
     * Tags have the form "CMD a,b,c": the command, then one space, then comma-separated arguments.
     * The pending text is drawn with the state from before this tag, and only then does the tag
     * change that state.
     */
    private fun handleTag(inp: String, text: String?) {
        val list = inp.split(" ")
        val cmd = list[0]
        val args = if (list.size > 1) {
            list[1].split(",")
        }
        else {
            arrayListOf()
        }
        val bounds = Rect()
        val metrics = Paint.FontMetrics()

        if (text != null) {
            paint.setTypeface(getFont())
            paint.textSize = fontSize
            paint.getFontMetrics(metrics)
            paint.getTextBounds(text, 0, text.length, bounds)
            // Baseline = cy - ascent - |top - ascent|; with cy 0, ascent -22 and top -25 the gap
            // is 3 and the baseline is 19, so glyphs sit just inside the box top.
            val ballast = abs(metrics.top - metrics.ascent).toFloat()
            val newy = (cy - metrics.ascent - ballast)

            // Centre x = cx + cw/2 - textWidth/2, with cw/2 in integer division; for cx 0, cw 576
            // and width 100 that is 238.
            if (textType == "CENTER") {
                Timber.d("CENTER: " + cx + "," + cy + "," + cw + "," + ch + " - " + (cx + (cw / 2) - bounds.width() / 2).toString() + "," + newy + ": " + text + "\n")
                currentCanvas!!.drawText(text, cx + (cw / 2) - bounds.width() / 2f, newy, paint)
                // Every alignment grows currentHeight to the box bottom, not the glyph bottom, so
                // the box height decides the strip height.
                val bottom = cy + ch
                currentHeight = maxOf(currentHeight, bottom)
            } else if (textType == "RIGHT") {
                Timber.d("RIGHT: " + cx + "," + cy + "," + cw + "," + ch + " - " + (cx + cw - bounds.width()).toString() + "," + newy + ": " + text + "\n")
                currentCanvas!!.drawText(text, (cx + cw - bounds.width()).toFloat(), newy, paint)
                val bottom = cy + ch
                currentHeight = maxOf(currentHeight, bottom)
            } else {
                Timber.d("LEFT: " + cx + "," + cy + "," + cw + "," + ch + ": " + text + "\n")
                currentCanvas!!.drawText(text, cx.toFloat(), newy, paint)
                val bottom = cy + ch
                currentHeight = maxOf(currentHeight, bottom)
            }
        }

        if (cmd != null) {
            // LF resets to a full-width, 24-pixel, left-aligned box and closes the strip, so the
            // next text starts at the top of a fresh strip.
            if (cmd == "LF") {
                cx = 0
                cy = 0
                cw = pageWidth
                ch = 24
                textType = "LEFT"
                newLine()
            }
            if (cmd == "FEED") {
                // Adds blank rows below the drawn content before the crop, giving vertical space.
                currentHeight += args[0].toInt()
                newLine()
            }
            if (cmd == "CENTER") {
                // Only exactly four arguments replace the box; with any other count just the
                // alignment changes.
                if (args.size == 4) {
                    cx = args[0].toInt()
                    cy = args[1].toInt()
                    cw = args[2].toInt()
                    ch = args[3].toInt()
                }
                textType = "CENTER"
            }
            if (cmd == "LEFT") {
                textType = "LEFT"
                if (args.size == 4) {
                    cx = args[0].toInt()
                    cy = args[1].toInt()
                    cw = args[2].toInt()
                    ch = args[3].toInt()
                }
            }
            if (cmd == "RIGHT") {
                textType = "RIGHT"
                if (args.size == 4) {
                    cx = args[0].toInt()
                    cy = args[1].toInt()
                    cw = args[2].toInt()
                    ch = args[3].toInt()
                }
            }
            // Needs exactly seven arguments and strokes with the current text colour. It does not
            // raise currentHeight, so any part below the strip bottom is cropped away.
            if (cmd == "RRECT" && args.size == 7) {
                val left = args[0].toFloat()
                val top = args[1].toFloat()
                val right = args[2].toFloat()
                val bottom = args[3].toFloat()
                val radx = args[4].toFloat()
                val rady = args[5].toFloat()
                val thick = args[6].toFloat()
                val paint = Paint()
                paint.strokeWidth = thick
                paint.color = this.paint.color
                paint.style = Paint.Style.STROKE
                currentCanvas!!.drawRoundRect(left, top, right, bottom, radx, rady, paint);
            }
            if (cmd == "COLOR") {
                // 0, 1 and 2 choose black, white and red; any other value keeps the current
                // colour.
                when (args[0]) {
                    "0" -> paint.color = Color.BLACK
                    "1" -> paint.color = Color.WHITE
                    "2" -> paint.color = Color.RED
                }
            }
            if (cmd == "QR") {
            }
            if (cmd == "FONT") {
                fontNum = args[0].toInt()
                fontSize = args[1].toFloat()
            }
        }
    }

    /**
     * Returns the index to resume at and either a tag body without brackets or a text run. For
     * "ab<LF>" at 0 it gives (2, "ab"), and at 2 it gives (6, "LF"). -1 means the text reached the
     * end of input.
     */
    private fun textOrTag(r: String, start: Int): Pair<Int, TagOrText> {
        if (r[start] == '<') {
            val end = start + r.substring(start).indexOf('>') + 1
            val cmd = r.substring(start + 1, end - 1)
            return Pair(end, TagOrText(cmd, null))
        } else {
            val tagPos = r.substring(start).indexOf('<')
            if (tagPos == -1) {
                val text = r.substring(start)
                return Pair(-1, TagOrText(null, text))
            } else {
                val text = r.substring(start, start + tagPos)
                return Pair(start + tagPos, TagOrText(null, text))
            }
        }
    }

    private data class TagOrText(val tag: String?, val text: String?)

    private fun parseText(r: String) {
        var cur = 0
        var text: String? = null

        /**
         * Carriage returns and line feeds are dropped, so line breaks come only from LF and FEED
         * tags.
         */
        val r1 = r.replace("\r", "")
        val r2 = r1.replace("\n", "")

        // Text segments are held until the following tag, which draws them
        while (cur >= 0 && cur < r2.length) {
            val tupl = textOrTag(r2, cur)
            cur = tupl.first

            if (tupl.second.tag != null) {
                // Clearing after the tag means each run is drawn once; a run after the last tag is
                // never passed to handleTag.
                handleTag(tupl.second.tag!!, text)
                text = null
            } else {
                text = tupl.second.text
            }
        }
    }

    fun createBitmap(width: Int, text: String, inverse: Boolean = false): Bitmap {
        pageWidth = width

        newLine()
        parseText(text)

        // Flushes the last strip so its content joins receiptParts.
        newLine()

        var totalHeight = 0;
        for (p in receiptParts) {
            totalHeight += p.height
        }

        val result = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888)
        val cv = Canvas(result)
        var cur = 0;
        for (p in receiptParts) {
            cv.drawBitmap(p, 0.0f, cur.toFloat(), null)
            cur += p.height
        }

        if (inverse) {
            for (x in 0 until result.width) {
                for (y in 0 until result.height) {
                    // XOR with this mask flips the red, green and blue bits and keeps alpha, so
                    // the black background turns white and white text turns black.
                    result.setPixel(x, y, result.getPixel(x, y) xor 0x00FFFFFF)
                }
            }
        }

        return result
    }

    /**
     * If several stored files have the RECEIPT_LOGO0 type, the last one in the list is used. With
     * none, an empty array is passed. Returns null and logs an error when Alsaria yields no bytes.
     */
    fun createBitmap2(text: String): Bitmap? {
        val files = appState.database.fileList;
        var imgBytes: ByteArray = byteArrayOf()
        for (file in files) {
            if (file.type == "RECEIPT_LOGO0") {
                imgBytes = appState.database.getFileData(file.imageId!!)!!
            }
        }

        val res = Alsaria.receiptToEscPos(text, 576.toLong(), 0.toLong(), imgBytes)
        if (res != null) {
            val bmp = BitmapFactory.decodeByteArray(res, 0, res.size);
            return bmp
        }
        else {
            Timber.e("cannot print receipt")
            return null;
        }
    }
}
