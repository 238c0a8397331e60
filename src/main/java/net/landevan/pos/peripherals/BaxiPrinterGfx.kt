/*
 * Prints receipts as images through the payment service's printString call. printGraphics renders
 * the text into a 384-pixel-wide bitmap with GraphicsReceipt, and printBitmap serializes that
 * bitmap with BmpUtil, Base64-encodes it without line wraps and sends it in one or more JSON
 * messages. print only draws onto a local bitmap using fonts from the app assets, and the
 * remaining operations are empty or return fixed values.
 */
package net.landevan.pos.peripherals

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Base64
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import net.landevan.pos.IState
import net.landevan.pos.data.BaxiJsonPrintMsg
import net.landevan.pos.data.BaxiJsonPrintRow
import net.landevan.pos.data.BaxiJsonReceipt
import net.landevan.pos.data.IDevicePrinter
import net.landevan.pos.data.PrinterState
import net.landevan.pos.utils.BmpUtil
import timber.log.Timber

class BaxiPrinterGfx(private val appState: IState) : IDevicePrinter {
    val gson=Gson()

    override fun start() {

    }

    override fun stop() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    private fun printBitmap(bm: Bitmap) {
        val bmStream=BmpUtil.write(bm)
        val imgStrB64=String(Base64.encode(bmStream.toByteArray(), Base64.NO_WRAP))

        // The Base64 text is sent in slices of at most 2900 characters, each as its own message
        // with one bmp row; a 6000-character image gives slices of 2900, 2900 and 200.
        val chunks=imgStrB64.chunked(2900)
        chunks.forEachIndexed { idx,ch ->
            var printLines = arrayOf<BaxiJsonPrintRow>()
            // All slices but the last carry more=1 and the last carries null, so in the example
            // above the flags are 1, 1, null.
            val more=if(idx<(chunks.size-1))1 else null
            Timber.d("Print ${ch.length}, more=$more")
            printLines = printLines.plus(
                BaxiJsonPrintRow(
                    "bmp",
                    ch,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    more
                )
            )

            val json = BaxiJsonReceipt(BaxiJsonPrintMsg("1.0", printLines))
            val jss = gson.toJson(json)

            val utf8 = Charset.forName("UTF-8")
            val isolat1 = Charset.forName("ISO-8859-1")
            val jsonStr = String(jss.toByteArray(isolat1), utf8)

            appState.posServices?.PaymentApi()?.printString(jsonStr)
        }
    }

    override fun print(text: String) {

        val bmw = 384
        val bmh = 1023

        val bm = Bitmap.createBitmap(bmw, bmh, Bitmap.Config.ARGB_8888)
        bm.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bm)

        val p = Paint()
        p.color = Color.BLACK

        val ttfn1="fonts/NotoSansMono_Condensed-Medium.ttf"
        val ttfn2="fonts/Signika-Medium.ttf"

        // Load the typefaces from the assets
        val thisTypeFace:Typeface? = Typeface.createFromAsset(
            appState.activity!!.assets,
            ttfn1
        )
        val thisTypeFace2:Typeface? = Typeface.createFromAsset(
            appState.activity!!.assets,
            ttfn2
        )

        val fm=Paint.FontMetrics()

        p.setTypeface(thisTypeFace2)

        val fs=30.0f

        p.setTextSize(fs)

        p.setStyle(Paint.Style.STROKE)

        // Text, border rectangle and diagonal are all drawn with the stroke style set above, so
        // the glyphs come out outlined rather than filled.
        canvas.drawText("--** ${p.textSize} **-- 123456789012345678901234567890",0f,fm.top+fs+12f,p)

        canvas.drawRect(0f,0f,(bmw-1).toFloat(),(bm.height-1).toFloat(),p)
        canvas.drawLine(0f,0f,(bmw-1).toFloat(),(bm.height-1).toFloat(),p)
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        val bm=GraphicsReceipt(appState).createBitmap(384,text)

        printBitmap(bm)
    }

    override fun printRaw(s: ByteArrayOutputStream) {

    }

    override fun drawerControl(): Boolean {
        return false
    }

    override val state: PrinterState get() = PrinterState(true,true,false,false,false,false)
}
