/*
 * Turns tagged receipt text into a JSON print message and hands it to the payment service's
 * printString call, while the other printer operations are empty or return fixed values. print
 * strips line breaks and unsupported tags, then splits the text on <LF>. It maps each segment to a
 * BaxiJsonPrintRow with optional alignment and serializes the rows with the shared Gson instance.
 */
package net.landevan.pos.peripherals

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import net.landevan.pos.IState
import net.landevan.pos.data.BaxiJsonPrintMsg
import net.landevan.pos.data.BaxiJsonPrintRow
import net.landevan.pos.data.BaxiJsonReceipt
import net.landevan.pos.data.IDevicePrinter
import net.landevan.pos.data.PrinterState

class BaxiPrinter(private val appState: IState) : IDevicePrinter {
    val gson=Gson()

    override fun start() {

    }

    override fun stop() {

    }

    override fun pause() {

    }

    override fun resume() {

    }
    override fun print(text: String) {
        // Real CR and LF characters are dropped so only <LF> tags mark row boundaries; "A\nB<LF>C"
        // becomes rows "AB" and "C".
        var textStr=text.replace("\r","").replace("\n","")

        // Remove all unsupported codes
        textStr=textStr.replace("<SWEDEN>","")
            .replace("<DOUBLEWIDTH>","")
            .replace("<DOUBLEHEIGHT>","")
            .replace("<DOUBLESIZE>","")
            .replace("</DOUBLEWIDTH>","")
            .replace("</DOUBLEHEIGHT>","")
            .replace("</DOUBLESIZE>","")
            .replace("<CP1252>","")
            .replace("<EMPH>","")
            .replace("</EMPH>","")
            .replace("<PARTIALCUT>","")
            .replace("<DRAWER>","")
            .replace("<FEED_MIN>","")
            .replace("<FEED_NORMAL>","")
            .replace("ä","a")
            .replace("Ä","A")
            .replace("ö","o")
            .replace("Ö","O")
            .replace("å","a")
            .replace("Å","A")


        // A trailing <LF> leaves an empty last segment, so "Total<LF>" yields a text row followed
        // by an empty-line row.
        val lines=textStr.split("<LF>")
        var printLines= arrayOf<BaxiJsonPrintRow>()
        lines.forEach {
            // Logo lines are skipped
            if(it.contains("<LOGO0>")) {
                return@forEach
            }
            // A segment holding <FEED5> becomes one row with no text and 14 as its last argument,
            // whatever else the segment contains.
            if(it.contains("<FEED5>")) {
                printLines+= BaxiJsonPrintRow("txt", null, null, null, null, null, 14)
            } else {
                var line=it
                var align:String? =null

                // Tags are checked in this order, so a segment with both <CENTER> and <RIGHT> ends
                // up right-aligned; <LEFT> is only removed and leaves align null.
                if(line.contains("<CENTER>")) {
                    line=line.replace("<CENTER>","")
                    align="center"
                }
                if(line.contains("<LEFT>")) {
                    line=line.replace("<LEFT>","")
                }
                if(line.contains("<RIGHT>")) {
                    line=line.replace("<RIGHT>","")
                    align="right"
                }
                // Segments left empty after tag removal become a row with no text and 4 as its
                // last argument.
                if (line!="")
                    printLines+= BaxiJsonPrintRow("txt", line, align)
                else
                    printLines+= BaxiJsonPrintRow("txt", null, null, null, null, null, 4)
            }
        }
        val json = BaxiJsonReceipt(BaxiJsonPrintMsg("1.0", printLines))
        val jsonStr=gson.toJson(json)

        // If posServices or its PaymentApi is null the message is silently not sent.
        appState.posServices?.PaymentApi()?.printString(jsonStr)
    }

    override fun printGraphics(text: String, drawer: Boolean) {

    }

    override fun printRaw(s: ByteArrayOutputStream) {

    }

    override fun drawerControl(): Boolean {
        return false
    }

    override val state: PrinterState get() = PrinterState(true,true,false,false,false,false)
}
