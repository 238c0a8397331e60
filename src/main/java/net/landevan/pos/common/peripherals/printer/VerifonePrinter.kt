/*
 * Turns marked-up receipt text into one byte page and sends it through the payment API reached via
 * appState. print strips tags the terminal does not use and splits the text at <LF>. It prefixes
 * each line with fixed control strings, adding more for size tags, then appends four newlines and
 * a 0x1C character and encodes the page as ISO-8859-1. The other members do no printing and return
 * fixed results.
 */
package net.landevan.pos.common.peripherals.printer

import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState

class VerifonePrinter (private val appState: IState): IDevicePrinter {

    private val gson = Gson()

    override fun start() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun stop() {
    }

    override fun printRaw(s: ByteArrayOutputStream) {
    }

    override fun print(text: String) {
        var page = StringBuilder("RT")

        // Markup tags the terminal printer does not support are stripped
        var lines = text
            .replace("\r", "")
            .replace("\n", "")
            .replace("<SWEDEN>", "")
            .replace("<LEFT>", "")
            .replace("<EMPH>", "")
            .replace("<LOGO0>", "")
            .replace("<FONTC>", "")
            .replace("<FEED5>", "")
            .replace("</DOUBLEWIDTH>", "")
            .replace("</DOUBLEHEIGHT>", "")
            .replace("</DOUBLESIZE>", "")
            .replace("<CP1252>", "")
            .replace("</EMPH>", "")
            .replace("<PARTIALCUT>", "")
            .replace("<DRAWER>", "")
            .replace("<FEED_MIN>", "")
            .replace("<FEED_NORMAL>", "").split("<LF>")

        // With \r and \n removed, only <LF> splits lines, and empty text still gives one prefixed
        // empty line.
        for (line in lines) {
            page.append("ÎÈ")

            var l = line;
            // Size tags are checked on the original segment and affect only this line: the tag is
            // cut from the text and its control string follows the line prefix.
            if (line.contains("<DOUBLEWIDTH>")) {
                l = l.replace("<DOUBLEWIDTH>", "")
                page.append("Î×")
            }
            if (line.contains("<DOUBLEHEIGHT>")) {
                l = l.replace("<DOUBLEHEIGHT>", "")
                page.append("ÎÈ")
            }
            if (line.contains("<DOUBLESIZE")) {
                l = l.replace("<DOUBLESIZE>", "")
                page.append("Î×").append("È")
            }

            page.append(l).append("\n")
        }

        page.append("\n\n\n\n")

        page.append(0x1C.toChar())

        val utf8charset: Charset = Charset.forName("UTF-8")
        val iso88591charset: Charset = Charset.forName("ISO-8859-1")

        val bytes = page.toString().toByteArray(iso88591charset)

        // Without services or a payment API, the page is silently dropped.
        appState.getPosServices()?.paymentApi()?.printBytes(bytes)
    }

    override fun printGraphics(text: String, drawer: Boolean) {
    }

    override fun getState(): PrinterState {
        return PrinterState(true, true, false, false, false, false)
    }

    override fun drawerControl(): Boolean {
        return false
    }
}
