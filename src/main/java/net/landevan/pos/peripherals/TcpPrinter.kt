/*
 * Sends receipts to a network printer as raw bytes over TCP port 9100 and opens a new connection
 * for each job. Text, raw streams and rendered graphics all become one byte array for
 * printWithRetry. That method keeps trying until a send succeeds or the user declines a retry in a
 * dialog. The reported state is fixed, and lifecycle calls do nothing.
 */
package net.landevan.pos.peripherals

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

import net.landevan.pos.IState
import net.landevan.pos.data.IDevicePrinter
import net.landevan.pos.data.PrinterState
import net.landevan.pos.platform.DialogBuilder
import net.landevan.pos.utils.AutoResetEvent

import timber.log.Timber

class TcpPrinter(val appState: IState, val ip: String) : IDevicePrinter {
    override val state: PrinterState
        get() = PrinterState(true, true, false, false, false, false)

    override fun start() {}
    override fun stop()  {}
    override fun pause()  {}
    override fun resume()  {}

    /**
     * This blocks the caller for the whole job. After each failure it shows the question and waits
     * on the event until a button handler has set shouldRetry and signalled.
     */
    private fun printWithRetry(data: ByteArray) {
        var shouldRetry = true
        var event = AutoResetEvent(false)

        while (shouldRetry) {
            try {
                val socket = Socket()
                // The connect timeout is ten seconds; a failure here or during the write goes to
                // the catch below.
                socket.connect(InetSocketAddress(ip, 9100), 10000)
                Timber.d("Connection opened, sending ${data.size}")
                val outputStream: OutputStream = socket.getOutputStream()
                outputStream.write(data)
                // Half-closing the output before closing signals the end of the job data to the
                // printer.
                socket.shutdownOutput()
                socket.close()
                Timber.d("Connection closed, printed successfully")
                shouldRetry = false
            } catch (ex: Exception) {
                Timber.i(ex, "tcp printing failed")
                // blocks until the user answers whether to retry
                DialogBuilder.QuestionDialog(
                    appState.activity!!, "Keittiökirjoitin",
                    "Tulostus keittiöön epäonnistui. Yritetäänkö uudelleen?",
                    "Kyllä", { shouldRetry = true; event.set() },
                    "Ei", { shouldRetry = false; event.set() }
                )
                event.waitOne()
            }
        }
    }

    override fun print(text: String) {
        val data = text.toByteArray(charset("ISO-8859-15"))
        printWithRetry(data)
    }

    override fun printRaw(stream: ByteArrayOutputStream) {
        val data = stream.toByteArray()
        printWithRetry(data)
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        val b = EscPos.createBitmap(appState, text)
        Timber.d("print ${b?.size} bytes")
        // If there is no bitmap data, nothing is sent, not even the feed and cut.
        if (b == null) return
        val o = ByteArrayOutputStream()
        o.write(b)
        val extra = if (drawer) "<FEED5><PARTIALCUT><DRAWER>" else "<FEED5><PARTIALCUT>"
        o.write(EscPos.format(extra).toByteArray())
        printRaw(o)
    }

    override fun  drawerControl() = true
}
