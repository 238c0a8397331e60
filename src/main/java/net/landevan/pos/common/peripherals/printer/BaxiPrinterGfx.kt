/*
 * Renders receipt text to a 384-pixel-wide bitmap and prints it through the payment API. When the
 * payment status type is "NPay", bitmaps go straight to the API's printBitmap. Otherwise
 * printBitmap encodes the image as BMP, then Base64, and sends it in 2900-character chunks, each
 * wrapped in its own JSON receipt. print only draws a local test pattern, and the remaining
 * members take no action or return fixed values.
 */
package net.landevan.pos.common.peripherals.printer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Base64
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import net.landevan.pos.common.data.BaxiJsonPrintMsg
import net.landevan.pos.common.data.BaxiJsonPrintRow
import net.landevan.pos.common.data.BaxiJsonReceipt
import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.GraphicsReceipt
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.utils.BmpUtil
import timber.log.Timber

class BaxiPrinterGfx(private val appState: IState) : IDevicePrinter {
    private val gson = Gson()

    override fun start() {

    }

    override fun stop() {

    }

    override fun pause() {
    }

    override fun resume() {
    }

    private fun printBitmap(bm: Bitmap) {
        if (appState.posServices?.paymentApi()?.status()?.type == "NPay") {
            appState.posServices?.paymentApi()?.printBitmap(bm)
        } else {
            val bytes = BmpUtil.write(bm)
            val encoded = Base64.encode(bytes.toByteArray(),Base64.NO_WRAP)
            val s = String(encoded)
            // Example: a 7000-character Base64 string gives chunks of 2900, 2900 and 1200. The
            // first two carry more = 1 and the last carries more = null, which marks the end of
            // the image.
            val chunks = s.chunked(2900)
            // Each chunk goes out as a separate printString call, in chunk order.
            chunks.forEachIndexed { i, s->
                var pRows : Array<BaxiJsonPrintRow> = arrayOf()
                val more = if(i< chunks.size-1) 1 else null
                Timber.d("Print ${s.length}, more=$more")
                pRows += BaxiJsonPrintRow("bmp",s, more = more)
                val pMsg = BaxiJsonPrintMsg("1.0",pRows)
                val js2 = BaxiJsonReceipt(pMsg)
                val js3 = gson.toJson(js2)

                // Latin-1 bytes of the JSON are decoded as UTF-8 before sending
                val isoByteUTF8: ByteArray = js3.toByteArray(Charset.forName("ISO-8859-1"))
                val fixedISOString = String(isoByteUTF8, Charset.forName("UTF-8"))

                appState.posServices?.paymentApi()?.printString(fixedISOString)
            }
        }

    }

    // Draws a test pattern into a local bitmap; nothing is sent to the printer
    override fun print(text: String) {
        // The canvas is 384 by 1023 pixels and is cleared to fully transparent (color 0) before
        // drawing.
        val bmtmp = Bitmap.createBitmap(384, 1023, Bitmap.Config.ARGB_8888)
        bmtmp.eraseColor(0)
        val canvas = Canvas(bmtmp)
        val paint = Paint()
        paint.color = Color.BLACK
        val font = Typeface.createFromAsset((appState.activity!! as Activity).assets, "fonts/NotoSansMono_Condensed-Medium.ttf")
        val font2 = Typeface.createFromAsset((appState.activity!! as Activity).assets, "fonts/Signika-Medium.ttf")
        val frontMetrics = Paint.FontMetrics()

        paint.typeface = font2
        paint.textSize = 30f
        paint.style = Paint.Style.STROKE
        // frontMetrics is a fresh FontMetrics, so its top is 0 and the text baseline sits at y =
        // 42.
        canvas.drawText("--** ${paint.textSize} **-- 123456789012345678901234567890", 0f,42 + frontMetrics.top, paint)
        // Draws the outline of the whole bitmap and a diagonal from corner to corner, using the
        // stroke style set above.
        canvas.drawRect(0f,0f,(bmtmp.width-1).toFloat(), (bmtmp.height-1).toFloat(),paint)
        canvas.drawLine(0f,0f,(bmtmp.width-1).toFloat(), (bmtmp.height-1).toFloat(),paint)
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        if (appState.posServices?.paymentApi()?.status()?.type == "NPay") {
            // The width of 384 matches the bitmap used on the other path. A null result means
            // nothing is printed.
            val bmOut = EscPos.createBitmapImage2(appState, text,384)
            if (bmOut != null) {
                Timber.i("Going to print bitmap with NPay")
                appState.posServices?.paymentApi()?.printBitmap(bmOut)
            }
        } else {
            val graphics = GraphicsReceipt(appState)
            val bitmap = graphics.createBitmap(384, text)
            // printBitmap checks the status type again, so here it takes the Base64 chunk path
            // unless the status changes between the two checks.
            printBitmap(bitmap)
        }
    }

    override fun printRaw(s: ByteArrayOutputStream) {

    }

    override fun getState(): PrinterState {
        return PrinterState(true, true, false, false, false,false)
    }

    override fun drawerControl(): Boolean {
        return false
    }
}
