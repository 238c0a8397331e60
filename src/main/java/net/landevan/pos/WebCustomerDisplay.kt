/*
 * Drives an 800×480 secondary LCD through SubLcdHelper for the point-of-sale display events.
 * Messages are drawn as white text on a black bitmap, which is rotated 90 degrees and then sent.
 * Idle states show a stored image whose id start picks from the database file list. operation
 * parses hardware messages and sends them to the subtotal, sale and payment handlers. start must
 * run before the drawing calls, because it initializes the helper and sets imageId.
 */
package net.landevan.pos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import com.android.sublcdlibrary.SubLcdHelper
import com.google.gson.Gson
import java.util.Locale
import kotlin.concurrent.thread
import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.data.ReceiptTenderLine
import net.landevan.pos.common.interfaces.ICustomerDisplay
import net.landevan.pos.common.interfaces.IState
import timber.log.Timber

class WebCustomerDisplay(private val appState: IState): ICustomerDisplay,SubLcdHelper.VuleCalBack {
    /**
     * Holds the id of the last CUSTOMER_DISPLAY entry in the file list; while it is null,
     * drawDefaultBitmap draws nothing.
     */
    private var imageId:String? = null
    private val gson = Gson()
    private fun createBitmap(): Bitmap {
        // The text helpers assume this 800-pixel width when they centre or right-align text.
        val bg = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bg)
        val paint = Paint()
        paint.setColor(Color.BLACK)
        canvas.drawRect(0f, 0f, 800f, 480f, paint)
        return bg
    }

    /**
     * Looks up the stored image bytes, decodes them and sends them without rotation. It does
     * nothing if the id, the data or the decoded bitmap is null.
     */
    private fun drawDefaultBitmap() {
        if (imageId != null) {
            val data = appState.database.getFileData(imageId!!)
            if (data != null) {
                val options = BitmapFactory.Options()
                options.inScaled = false
                val bg = BitmapFactory.decodeByteArray(data, 0, data.size)
                if (bg != null) {
                    SubLcdHelper.getInstance().sendBitmap(bg)
                }
            }
        }
    }

    private fun drawBitmap(bm: Bitmap) {
        // rotate 90
        val matrix = Matrix()
        // A positive angle rotates clockwise, so the 800×480 canvas is sent as a 480×800 bitmap.
        matrix.postRotate(90f)
        val bg = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        SubLcdHelper.getInstance().sendBitmap(bg)
    }

    /**
     * FONT_SIZE is the text size in pixels; LINE1 and LINE2 are the top y positions of text lines.
     */
    private val FONT_SIZE = 128
    private val LINE1 = 100
    private val LINE2 = 250

    private fun centerText(c: Canvas, text: String, size: Int, yPos: Int) {
        val paint = Paint()
        paint.setColor(Color.WHITE)
        paint.typeface = normalFont
        paint.textSize = size.toFloat()
        val fm = paint.fontMetrics
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val yJiggle = Math.abs(fm.top - fm.ascent)
        // Turns the top edge yPos into a baseline. For example, with ascent -119 and top -135, the
        // value is 100 + 119 - 16 = 203 for yPos 100. The horizontal offset centres the measured
        // width inside the 800-pixel width.
        val y = yPos - fm.ascent - yJiggle
        c.drawText(text, (800 - bounds.width()) / 2.0f, y, paint)
    }

    private fun leftText(c: Canvas, text: String, size: Int, yPos: Int) {
        val paint = Paint()
        paint.setColor(Color.WHITE)
        paint.typeface = normalFont
        paint.textSize = size.toFloat()
        val fm = paint.fontMetrics
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val yJiggle = Math.abs(fm.top - fm.ascent)
        val y = yPos - fm.ascent - yJiggle
        // Uses the same baseline rule as centerText, with the text starting at x = 0.
        c.drawText(text, 0f, y, paint)
    }

    private fun rightText(c: Canvas, text: String, size: Int, yPos: Int) {
        val bgPaint = Paint()
        bgPaint.setColor(Color.BLACK)
        val paint = Paint()
        paint.setColor(Color.WHITE)
        paint.typeface = normalFont
        paint.textSize = size.toFloat()
        val fm = paint.fontMetrics
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val yJiggle = Math.abs(fm.top - fm.ascent)
        val y = yPos - fm.ascent - yJiggle
        c.drawRect(
            (800 - bounds.right).toFloat(),
            yPos - fm.top,
            800f,
            yPos - fm.bottom,
            bgPaint
        )
        // Subtracting bounds.right from 800 makes the drawn text end at the right edge of the
        // canvas.
        c.drawText(text, (800 - bounds.right).toFloat(), y, paint)
    }

    /**
     * Loaded when the object is built, so appState.activity must be non-null by then.
     */
    val normalFont: Typeface = Typeface.createFromAsset(appState.activity!!.customAssets, "fonts/Signika-Medium.ttf")

    override fun posOpen() {
        val bg = createBitmap()
        val canvas = Canvas(bg)
        centerText(canvas, "Tervetuloa!", FONT_SIZE, LINE1)
        drawBitmap(bg)
    }

    override fun posClose() {
        drawDefaultBitmap()
    }

    override fun receiptOpen() {
        try {
            drawDefaultBitmap()
        } catch (e: Exception) {
            Timber.e(e, "receiptOpen")
        }
    }

    override fun receiptClose() {
        // Runs on its own thread so the caller is not blocked for five seconds. It waits 2 s,
        // shows the thank-you screen for 3 s, then goes back to the stored image.
        thread(name = "mando-CDU") {
                try {
                    Thread.sleep(2000)
                    var bg = createBitmap()
                    var canvas = Canvas(bg)
                    centerText(canvas, "KIITOS!", FONT_SIZE, LINE1)
                    drawBitmap(bg)
                    Thread.sleep(3000)
                    drawDefaultBitmap()
                } catch (e: Exception) {
                    Timber.e(e, "receiptClose")
                }
            }
    }


    private fun productLine(c:Canvas, name:String, price:Long) {
        // The price is in hundredths; in the German locale 123456 becomes " 1.234,56". The name is
        // drawn small at the top left and the amount large, right-aligned at LINE1.
        val fmt = String.format(Locale.GERMAN," %,.2f",(price/100.0))
        leftText(c, name, 20, 0)
        rightText(c, fmt, FONT_SIZE, LINE1)
    }
    private fun dualLine(g: Canvas, name: String, size: Int, price: Long, name2: String, total: Long) {
        // Both amounts use the same hundredths formatting; the second amount is drawn at LINE2 +
        // 100, which is y 350.
        val fmt = String.format(Locale.GERMAN," %,.2f",(price/100.0))
        val fmt2 = String.format(Locale.GERMAN," %,.2f",(total/100.0))
        leftText(g, name, FONT_SIZE, 0)
        rightText(g, fmt, FONT_SIZE, LINE1)
        leftText(g, name2, FONT_SIZE, 20)
        rightText(g, fmt2, FONT_SIZE, LINE2 + 100)
    }
    fun subtotal(leftToPay: Long) {
        val bg = createBitmap()
        val canvas = Canvas(bg)
        productLine(canvas,"MAKSETTAVAA", leftToPay)
        drawBitmap(bg)
    }

    fun sell(name: String, price: Long, total: Long) {
    }
    fun payment(name: String?, total:Long?, leftToPay:Long?) {
    }

    override fun stop() {}
    override fun datatrigger(trigger: String, value: Int) {
        Timber.i("datatrigger: $trigger,$value");
    }
    override fun operation(op: String, msg: HWMessage) {
        try {
            // Unknown op values are ignored. A missing required field makes a !! throw, which the
            // catch below logs together with the message.
            when(op) {
                "sell" -> sell(msg.line!!.productName!!, (msg.line!!.qty!! * msg.line!!.price!!).toLong(), msg.total!!)
                "subtotal" -> subtotal(msg.leftToPay!!)
                "pay" -> {
                    // tenderLine arrives as a JSON string; a missing tender total is sent as 0.
                    val tenderLine = gson.fromJson(msg.tenderLine, ReceiptTenderLine::class.java)
                    // If msg.line is null, the comparison is true, so the payment is still shown.
                    if (msg.line?.tenderType!="CHANGE")
                        payment(tenderLine?.tenderName, (tenderLine?.total ?: 0).toLong(), msg.leftToPay)
                    // TODO: change line
                }
            }
        } catch(e: Exception) {
            Timber.e(e, "Exception in TextCustomerDisplay")
            Timber.i(msg.toString())
        }
    }
    override fun pause() {}
    override fun resume() {}
    fun startService() {}
    override fun start() {
        // The helper is initialized before the callback is registered, and the loop keeps the last
        // matching file's imageId.
        SubLcdHelper.getInstance().init(appState.context)
        SubLcdHelper.getInstance().SetCalBack(this)
        for(f in appState.database.fileList) {
            if (f.type=="CUSTOMER_DISPLAY") {
                imageId = f.imageId
            }
        }
    }
    private val MSG_REFRESH_SHOWRESULT = 17
    private val MSG_REFRESH_NO_SHOWRESULT = 18
    private val MSG_REFRESH_UPGRADING_SYSTEM = 19
    /**
     * Created in a field initializer, so the constructing thread must have a Looper. Codes 17 and
     * 18 both call readData, and 19 does nothing. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private val mHandler = Handler(
            Handler.Callback { msg ->
                if (msg.what == MSG_REFRESH_SHOWRESULT) {
                    SubLcdHelper.getInstance().readData()
                } else if (msg.what == MSG_REFRESH_NO_SHOWRESULT) {
                    SubLcdHelper.getInstance().readData()
                } else if (msg.what == MSG_REFRESH_UPGRADING_SYSTEM) {
                }
                false
            })
    companion object {
        fun isAvailable():Boolean {
            // Always returns true; no hardware check is made.
            return true
        }
    }
}
