/*
 * Renders a receipt, written as text with angle-bracket tags, into one bitmap. createBitmap
 * prepares a scratch canvas, and parseText splits the input into tags and text runs. For each tag,
 * handleTag first draws the text run before it, using the current font, color, alignment and box,
 * and then applies the tag. LF and FEED, and the end of createBitmap, cut the drawn rows off the
 * 2048-pixel scratch image as strips kept in receiptParts, which are then stacked top to bottom
 * into the result. createBitmap2 instead hands the text and a stored logo to Alsaria and decodes
 * the bytes it returns.
 */
package net.landevan.pos.common.peripherals

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import alsaria.Alsaria

import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

/**
 * Drawing state lives in fields shared across calls. appState.getActivity() must return a non-null
 * Activity at construction, because all five typefaces are loaded from its assets then.
 */
class GraphicsReceipt(private val appState: IState) {
    /**
     * textOrTag always sets exactly one of tag and text.
     */
    private data class TagOrText(val tag: String?, val text: String?)

    // Returns the index after the tag or text found at i (-1 when the text runs to the end)
    private fun textOrTag(s: String, i: Int): Pair<Int, TagOrText> {
        /**
         * A tag runs to the next '>' and its name excludes both brackets; for "<LF>x" at 0 this
         * returns (4, tag "LF").
         */
        if (s[i] == '<') {
            val ti = s.substring(i).indexOf('>') + i
            val tag = s.substring(i + 1, ti)
            return Pair(ti + 1, TagOrText(tag, null))
        } else {
            // Text stops just before the next '<'; "ab<LF>" at 0 gives (2, text "ab").
            val si = s.substring(i).indexOf('<')
            if (si == -1) {
                return Pair(-1, TagOrText(null, s.substring(i)))
            } else {
                return Pair(i+si, TagOrText(null, s.substring(i, i+si)))
            }
        }
    }

    /**
     * Width in pixels of every strip and of the result; createBitmap overwrites it with its width
     * argument.
     */
    var pageWidth: Int = 576
    var currentImage: Bitmap? = null
    var currentCanvas: Canvas? = null
    /**
     * Bottom of the drawn rows on the scratch image; it sets the height of the next strip that
     * newLine cuts.
     */
    var currentHeight: Int = 0
    var receiptParts = ArrayList<Bitmap>(30)
    /**
     * Box for the next text run as left, top, width and height, set by LEFT, CENTER or RIGHT with
     * four args and reset by LF.
     */
    var cx: Int = 0
    var cy: Int = 0
    var cw: Int = 0
    var ch: Int = 0

    val normalFont = Typeface.createFromAsset( (appState.getActivity()!! as Activity).getAssets(), "fonts/Signika-Regular.ttf");
    val boldFont = Typeface.createFromAsset( (appState.getActivity()!! as Activity).getAssets(), "fonts/Signika-Medium.ttf");
    val condensedFont = Typeface.createFromAsset( (appState.getActivity()!! as Activity).getAssets(), "fonts/NotoSansMono_SemiCondensed-Medium.ttf");
    val iconFont = Typeface.createFromAsset( (appState.getActivity()!! as Activity).getAssets(), "fonts/fa-regular-400.ttf");
    val iconFont2 = Typeface.createFromAsset( (appState.getActivity()!! as Activity).getAssets(), "fonts/fa-brands-400.ttf");
    /**
     * Set by a FONT tag; getFont maps numbers 1 to 5 to a loaded typeface.
     */
    var fontSize = 24.0f
    var fontNum = 1
    /**
     * Alignment of the next text run within the box; any value other than CENTER or RIGHT draws it
     * left-aligned.
     */
    var textType = "LEFT"
    /**
     * Shared text paint; COLOR changes its color and RRECT copies that color.
     */
    var paint = Paint()

    /**
     * Saves the rows drawn so far as a pageWidth by currentHeight strip, so currentHeight must not
     * exceed 2048. It then starts a fresh 2048-pixel-tall scratch image filled black. Nothing is
     * saved when there is no canvas yet or currentHeight is 0; since every call ends with
     * currentHeight at 0, the opening call in createBitmap only prepares the canvas.
     */
    private fun newLine() {
        if (currentCanvas != null && currentHeight > 0) {
            Timber.d("** NEWLINE " + currentHeight + "\n")
            val partialImage = Bitmap.createBitmap(currentImage!!, 0, 0, pageWidth, currentHeight)
            receiptParts.add(partialImage)
        }
        currentImage = Bitmap.createBitmap(pageWidth, 2048, Bitmap.Config.ARGB_8888)
        currentCanvas = Canvas(currentImage!!)
        val paint = Paint()
        paint.setColor(Color.BLACK)
        currentCanvas!!.drawRect(0.0f, 0.0f, pageWidth.toFloat(), 2048.0f, paint)
        currentHeight = 0
    }
    /**
     * Numbers 1 to 5 give the normal, bold, condensed and two icon typefaces; any other number
     * falls back to the normal one.
     */
    private fun getFont(): Typeface {
        if (fontNum == 1) {
            return normalFont
        }
        if (fontNum == 2) {
            return boldFont
        }
        if (fontNum == 3) {
            return condensedFont
        }
        if (fontNum == 4) {
            return iconFont
        }
        if (fontNum == 5) {
            return iconFont2
        }
        return normalFont
    }

    /**
     * A tag is a command word, optionally followed by one space and a comma-separated list:
     * "CENTER 0,0,576,30" gives cmd CENTER and four args, and anything after a second space is
     * ignored. The text run that came before the tag is drawn first, with the state left by
     * earlier tags, and only then is this tag applied.
     */
    private fun handleTag(inp: String, text: String?) {
        val ws = inp.split(" ")
        val cmd = ws.get(0)
        val args = if (ws.size > 1) ws.get(1).split(",") else listOf<String>()
        var bounds = Rect()
        var metric = Paint.FontMetrics()
        if (text != null) {
            paint.setTypeface(getFont())
            paint.setTextSize(fontSize)
            paint.getFontMetrics(metric)
            paint.getTextBounds(text, 0, text.length, bounds)
            // The baseline is cy minus the ascent minus the gap between top and ascent; with
            // ascent -22 and top -25 at cy 0, asc is -3 and the baseline lands at 19.
            val asc = metric.top - metric.ascent
            val ny = cy - metric.ascent - Math.abs(asc)

            if (textType == "CENTER") {
                // Centres by measured width: cx 0, cw 576 and a 100-pixel run give 238. The logged
                // value halves the text width in integers, while the drawn one uses a float half.
                val tx = cx + (cw / 2) - bounds.width() / 2
                Timber.d("CENTER: " +cx + "," + cy + "," + cw + "," + ch + " - " + tx + "," + ny + ": " + text + "\n")
                currentCanvas!!.drawText(text, cx + (cw / 2) - bounds.width() / 2.0f, ny, paint)
                val bh = cy + ch
                // Each alignment raises currentHeight to at least the bottom of the box, so the
                // next strip covers the whole box even when the glyphs are shorter.
                currentHeight = if (currentHeight > bh) currentHeight else bh
            } else if (textType == "RIGHT") {
                // The run ends at cx + cw, so cw 576 and a 100-pixel run start it at 476.
                val tx = cx + cw - bounds.width()
                Timber.d("RIGHT: " +cx + "," + cy + "," + cw + "," + ch + " - " + tx + "," + ny + ": " + text + "\n")
                currentCanvas!!.drawText(text, tx.toFloat(), ny, paint)
                val bh = cy + ch
                currentHeight = if (currentHeight > bh) currentHeight else bh
            } else {
                Timber.d("LEFT: " +cx + "," + cy + "," + cw + "," + ch + ": " + text + "\n")
                currentCanvas!!.drawText(text, cx.toFloat(), ny, paint)
                val bh = cy + ch
                currentHeight = if (currentHeight > bh) currentHeight else bh
            }
        }
        when (cmd) {
            "LF" -> {
                textType = "LEFT"
                // Cuts the current strip and resets to a left-aligned, full-width, 24-pixel row at
                // the top of the new scratch image.
                newLine()
                cx = 0
                cy = 0
                cw = pageWidth
                ch = 24
            }
            "FEED" -> {
                // Needs one numeric arg, added as blank space below the drawn rows before the cut:
                // rows reaching 24 plus FEED 10 give a 34-pixel strip.
                currentHeight += args.get(0).toInt()
                newLine()
            }
            "CENTER" -> {
                // Only a four-value list replaces the box; otherwise the alignment changes but the
                // previous box is kept.
                if (args.size == 4) {
                    cx = args.get(0).toInt()
                    cy = args.get(1).toInt()
                    cw = args.get(2).toInt()
                    ch = args.get(3).toInt()
                }
                textType = "CENTER"
            }
            "LEFT" -> {
                textType = "LEFT"
                if (args.size == 4) {
                    cx = args.get(0).toInt()
                    cy = args.get(1).toInt()
                    cw = args.get(2).toInt()
                    ch = args.get(3).toInt()
                }
            }
            "RIGHT" -> {
                textType = "RIGHT"
                if (args.size == 4) {
                    cx = args.get(0).toInt()
                    cy = args.get(1).toInt()
                    cw = args.get(2).toInt()
                    ch = args.get(3).toInt()
                }
            }
            "RRECT" -> {
                // Outlines a rounded rectangle from x1,y1 to x2,y2 with corner radii rx,ry and the
                // given stroke width, in the current text color; other arg counts draw nothing. It
                // does not raise currentHeight, so parts below the drawn rows are cut off unless
                // later text or FEED reaches them.
                if (args.size == 7) {
                    val x1 = args.get(0).toFloat()
                    val y1 = args.get(1).toFloat()
                    val x2 = args.get(2).toFloat()
                    val y2 = args.get(3).toFloat()
                    val rx = args.get(4).toFloat()
                    val ry = args.get(5).toFloat()
                    val width = args.get(6).toFloat()
                    val strokePaint = Paint()
                    strokePaint.strokeWidth = width
                    strokePaint.color = paint.color
                    strokePaint.style = Paint.Style.STROKE
                    currentCanvas!!.drawRoundRect(x1, y1, x2, y2, rx, ry, strokePaint);
                }
            }
            "COLOR" -> {
                // 0, 1 and 2 select black, white and red; any other value leaves the color
                // unchanged.
                when (args.get(0)) {
                    "0" -> {
                        paint.setColor(Color.BLACK)
                    }

                    "1" -> {
                        paint.setColor(Color.WHITE)
                    }

                    "2" -> {
                        paint.setColor(Color.RED)
                    }
                }
            }

            "QR" -> {
            }
            "FONT" -> {
                // Needs two args, the typeface number and then the size; they apply to text runs
                // drawn by later tags.
                fontNum = args.get(0).toInt()
                fontSize = args.get(1).toFloat()
            }
        }
    }

    /**
     * Carriage returns and newlines are stripped, so layout comes only from tags. A text run waits
     * in tmptext until the next tag draws it, so a run is drawn only when a tag follows it.
     */
    private fun parseText(r: String) {
        // remove line breaks
        val s = r.replace("\r", "").replace("\n", "")
        var i: Int = 0
        var tmptext: String? = null
        // Stops when textOrTag returns -1 for a run reaching the end, or when the index passes the
        // last character.
        while (i >= 0 && i < s.length) {
            val (ni, x) = textOrTag(s, i)
            i = ni
            if (x?.tag != null) {
                handleTag(x.tag, tmptext)
                tmptext = null
            } else if (x != null) {
                tmptext = x.text
            }
        }
    }

    /**
     * The opening newLine prepares a blank scratch image, and the closing one saves the rows drawn
     * since the last LF or FEED. When nothing was saved the summed height is 0, which
     * Bitmap.createBitmap rejects.
     */
    fun createBitmap(width: Int, text: String, inverse: Boolean = false): Bitmap {
        pageWidth = width

        newLine()
        parseText(text)
        newLine()

        var height = 0
        for (part in receiptParts) {
            height += part.height
        }

        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val combCanvas = android.graphics.Canvas(bm)
        var yOffset = 0
        for (part in receiptParts) {
            // draw
            combCanvas.drawBitmap(part, 0f, yOffset.toFloat(), null)
            yOffset += part.height
        }

        if (inverse) {
            // swap black and white
            for (i in 0 until bm.width) {
                for (j in 0 until bm.height) {
                    val color = bm.getPixel(i, j)
                    bm.setPixel(i, j, color xor 0x00FFFFFF)
                }
            }
        }

        return bm
    }

    /**
     * The data of the last stored file of type RECEIPT_LOGO0 is passed as the logo, or an empty
     * array when there is none. Returns null when Alsaria gives null; otherwise BitmapFactory
     * decodes the bytes, and it also returns null for bytes it cannot decode.
     */
    fun createBitmap2(text: String): Bitmap? {
        var logo = ByteArray(0)
        val files = appState.getDatabase().getFileList()
        for (f in files) {
            when (f.type) {
                "RECEIPT_LOGO0" -> logo = appState.getDatabase().getFileData(f.imageId!!)!!
            }
        }
        val x = Alsaria.receiptToEscPos(text, 576, 0, logo)
        if (x == null) {
            Timber.e("cannot print receipt")
            return null
        }
        val bm = BitmapFactory.decodeByteArray(x, 0, x.size)
        return bm
    }
}
