/*
 * Turns tagged receipt text into a JSON print receipt for a payment terminal and passes it to the
 * payment API's printString. print first removes the markup tags and CR/LF and replaces ä, ö, å
 * and their capitals with plain letters. It then splits the text on <LF>, builds one row per
 * segment with alignment or blank spacing, and serializes the receipt with Gson. The lifecycle,
 * graphics and raw printing methods take no action, and getState returns a fixed value.
 */
package net.landevan.pos.common.peripherals.printer

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import net.landevan.pos.common.data.BaxiJsonPrintMsg
import net.landevan.pos.common.data.BaxiJsonPrintRow
import net.landevan.pos.common.data.BaxiJsonReceipt
import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState

class BaxiPrinter(private val appState: IState) : IDevicePrinter {
    private val gson = Gson()

    override fun start() {

    }

    override fun stop() {

    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun print(text: String) {
        // Only <LF> separates rows, because real newlines are removed first; tags not listed here
        // stay in the text.
        val js = text.replace("\r", "")
            .replace("\n", "")
            .replace("<SWEDEN>", "")
            .replace("<DOUBLEWIDTH>", "")
            .replace("<DOUBLEHEIGHT>", "")
            .replace("<DOUBLESIZE>", "")
            .replace("</DOUBLEWIDTH>", "")
            .replace("</DOUBLEHEIGHT>", "")
            .replace("</DOUBLESIZE>", "")
            .replace("<CP1252>", "")
            .replace("<EMPH>", "")
            .replace("</EMPH>", "")
            .replace("<PARTIALCUT>", "")
            .replace("<DRAWER>", "")
            .replace("<FEED_MIN>", "")
            .replace("<FEED_NORMAL>", "")
            .replace("ä", "a")
            .replace("Ä", "A")
            .replace("ö", "o")
            .replace("Ö", "O")
            .replace("å", "a")
            .replace("Å", "A")
        var pRows : Array<BaxiJsonPrintRow> = arrayOf()
        val lines = js.split("<LF>")
        // Example: "A<LF><CENTER>Sum<LF>" splits into "A", "<CENTER>Sum" and "". That gives a
        // plain row, a centered row "Sum" and a blank row with 4, since a trailing <LF> leaves an
        // empty last segment.
        lines.forEach { l ->
            if (!l.contains("<LOGO0>"))
            { if (l.contains("<FEED5>")) {
                // Any other text on a <FEED5> segment is dropped; the row carries only 14 in its
                // last argument.
                pRows += BaxiJsonPrintRow("txt",null, null,null, null, null, 14)
            } else {
                var style : String? = null
                var line = l
                if (line.contains("<CENTER>"))
                { line = line.replace("<CENTER>","")
                  style = "center"
                }
                if (line.contains("<LEFT>")) { line = line.replace("<LEFT>","") }
                // This check runs after the <CENTER> check, so a segment holding both tags ends up
                // right-aligned. <LEFT> alone leaves style null.
                if (line.contains("<RIGHT>"))
                { line = line.replace("<RIGHT>","")
                    style = "right"
                }
                if (line != "") {
                    pRows += BaxiJsonPrintRow("txt", line, style)
                }
                else {
                    pRows += BaxiJsonPrintRow("txt",null, null,null, null, null, 4)
                }
            } }
        }
        val pMsg = BaxiJsonPrintMsg("1.0", pRows)
        val js2 = BaxiJsonReceipt(pMsg)
        val js3 = gson.toJson(js2)

        // If posServices or the payment API is null, the receipt is not sent and no error is
        // raised.
        appState.posServices?.paymentApi()?.printString(js3)

    }

    override fun printGraphics(text: String, drawer: Boolean) {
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
