/*
 * Drives a 20-column text customer display over a serial port. Lifecycle and receipt events show a
 * clear code followed by one centred word, and operation() turns sell, pay and subtotal messages
 * into price lines. Every screen goes through write(), which opens the port, sends FONT_SET and
 * the text as ISO-8859-15 bytes, then closes the port, all under one lock. receiptClose() writes
 * from a background thread after delays, so its screens can replace later ones.
 */
package net.landevan.pos.common.peripherals

import android.os.Build
import com.google.gson.Gson
import java.nio.charset.Charset
import java.util.Locale
import kotlin.concurrent.thread
import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.data.ReceiptTenderLine
import net.landevan.pos.common.interfaces.ICustomerDisplay
import net.landevan.pos.common.platform.SerialPort

class TextCustomerDisplay(private val customerDisplayName: String) : ICustomerDisplay {
    private val serialLock:String = ""
    private val gson = Gson()
    override fun start() {
        this.write(INIT)
    }

    /**
     * Replaces the six upper- and lower-case letters Ä, Ö, Å, ä, ö, å with bracket, backslash and
     * bar characters; write() applies this only when the port-name check below holds.
     */
    private fun convert(s: String): String {
        return s.replace("\u00c4", "[")
            .replace("\u00d6", "\\")
            .replace("\u00c5", "]")
            .replace("\u00e4", "{")
            .replace("\u00f6", "|")
            .replace("\u00e5", "}")
    }

    /**
     * Port open, font setup, payload and close run as one unit inside the lock, so writes from the
     * receiptClose thread and the caller cannot interleave on the wire.
     */
    private fun write(data: String) {
        synchronized(serialLock) {
            val port = SerialPort()
            val cduName =
                if (Build.DEVICE == "mint" || Build.MODEL == "MINT") "" else ""
            val portName = if (customerDisplayName.startsWith("")) customerDisplayName else cduName
            port.open(
                portName,
                9600,
                1000,
                8,
                1,
                0,
                0
            )
            // FONT_SET is re-sent on every write because the port is reopened each time.
            port.write(FONT_SET.toByteArray(Charset.forName("ISO-8859-15")), FONT_SET.toByteArray(Charset.forName("ISO-8859-15")).size)
            if (portName == "") {
                val convData = convert(data)
                port.write(convData.toByteArray(Charset.forName("ISO-8859-15")), convData.toByteArray(Charset.forName("ISO-8859-15")).size)
            } else {
                port.write(data.toByteArray(Charset.forName("ISO-8859-15")), data.toByteArray(Charset.forName("ISO-8859-15")).size)
            }
            port.close()
        }
    }

    /**
     * stop() and pause() both show SULJETTU and then send INIT.
     */
    override fun stop() {
        this.write(CLR + this.center("SULJETTU"))
        this.write(INIT)
    }

    override fun pause() {
        this.write(CLR + this.center("SULJETTU"))
        this.write(INIT)
    }

    override fun resume() {
        this.write(CLR + this.center("TERVETULOA"))
    }

    private fun center(text: String): String {
        return this.center(text, 20)
    }

    fun center(s: String, size: Int): String {
        return this.center(s, size, ' ')
    }

    /**
     * Pads on both sides to exactly size characters; the left side gets the smaller half. For
     * "KIITOS" and 20, n = 7, giving 7 pads, 6 letters, then 7 pads. For "ABC", n = 8 and the
     * right side gets 9. A null string gives "", and text already at least size long is returned
     * untruncated.
     */
    fun center(s: String?, size: Int, pad: Char): String {
        if (s == null || size <= s.length) {
            return s ?: ""
        }

        val sb = StringBuilder(size)
        val n = (size - s.length) / 2
        for (i in 0 until n) {
            sb.append(pad)
        }
        sb.append(s)

        while (sb.length < size) {
            sb.append(pad)
        }

        return sb.toString()
    }

    override fun posOpen() {
        this.write(CLR + this.center("TERVETULOA"))
    }

    override fun posClose() {
        this.write(CLR + this.center("SULJETTU"))
    }

    override fun receiptOpen() {
        this.write(CLR + this.center("TERVETULOA"))
    }

    override fun receiptClose() {
        // Waits 2 s, shows KIITOS, waits 3 s, then shows TERVETULOA. The thread is never
        // cancelled, so anything written within those 5 s is overwritten.
        thread(name = "CDUReceiptClose") {
            Thread.sleep(2000)

            this.write(CLR + this.center("KIITOS"))
            Thread.sleep(3000)

            this.write(CLR + this.center("TERVETULOA"))
        }
    }

    private fun productLine(name: String, price: Long): String {
        // Builds a 20-character row: the cents are formatted with German separators and the name
        // is cut or space-padded to fill what is left. For 123456, priceString is " 1.234,56" (9
        // chars), so the name gets 11.
        val priceString = String.format(Locale.GERMAN, " %,.2f", price / 100.0)

        // maximum product name length
        val len = 20 - priceString.length

        var lineName = name
        if (lineName.length > len) {
            lineName = lineName.substring(0, len)
        } else if (lineName.length < len) {
            lineName = lineName.padEnd(len, ' ')
        }

        return lineName + priceString
    }

    fun sell(name: String, price: Long, total: Long) {
        this.write(CLR + this.productLine(name, price) + this.productLine("", total))
    }

    /**
     * A null leftToPay writes nothing. A negative value shows its absolute value as change under
     * TAKAISIN, zero shows a centred KIITOS!, and a positive value shows the amount still due.
     */
    private fun payment(name: String?, total: Long?, leftToPay: Long?) {
        if (leftToPay == null)
            return

        val line = if (leftToPay < 0) {
            this.productLine(name?: "", total ?: 0) + productLine("TAKAISIN", -leftToPay)
        } else if (leftToPay == 0L) {
            this.productLine(name?: "", total ?: 0) + center("KIITOS!")
        } else {
            productLine(name?: "", total ?: 0) + productLine("MAKSETTAVAA", leftToPay)
        }

        this.write(CLR + line)
    }

    fun subtotal(leftToPay: Long) {
        this.write(CLR + this.productLine("MAKSETTAVAA", leftToPay))
    }

    override fun operation(op: String, msg: HWMessage) {
        // Any exception, including one from a missing field hit by !!, is swallowed and the
        // message is dropped. Unknown op strings do nothing.
        try {
            when (op) {
                "sell" -> this.sell(
                    msg.line!!.productName!!,
                    (msg.line!!.qty!! * msg.line!!.price!!).toLong(),
                    msg.total!!
                )
                "pay" -> {
                    // change lines are not shown
                    if (msg.line?.tenderType != "CHANGE") {
                        // tenderLine holds JSON that is parsed into a ReceiptTenderLine. A null
                        // result falls back to an empty name and a zero total.
                        val line = gson.fromJson(
                            msg.tenderLine,
                            ReceiptTenderLine::class.java
                        ) as ReceiptTenderLine?
                        this.payment(
                            line?.tenderName,
                            (line?.total ?: 0).toLong(),
                            msg.leftToPay
                        )
                    }
                }
                "subtotal" -> this.subtotal(msg.leftToPay!!)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * CLR starts every screen, so each write replaces the whole display instead of appending to
     * it.
     */
    companion object {
        private const val INIT = "\u001b@"
        private const val CLR = "\u000c"
        private const val FONT_SET = "\u001bt\u0010"
    }
}
