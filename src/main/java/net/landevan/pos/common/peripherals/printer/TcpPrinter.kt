/*
 * Sends print jobs as raw bytes to a network printer on TCP port 9100, opening a new socket for
 * each job. print, printRaw and printGraphics all lead to printWithRetry, which is synchronized,
 * so jobs on one instance go out one at a time. When sending fails, the calling thread blocks
 * until the user answers a retry dialog.
 */
package net.landevan.pos.common.peripherals.printer

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.platform.DialogBuilder
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

class TcpPrinter(state: IState, val ip: String) : IDevicePrinter {

    @get:JvmName("getState_2")
    val posState: IState = state

   /**
    * Loops until a send succeeds or the user declines; declining drops the job without an
    * exception. The activity must be non-null, or the !! in the catch throws out of the loop.
    */
   @Synchronized
    private fun printWithRetry(bytes: ByteArray) {
        var ok = false
        val evt = AutoResetEvent(false)
        while (!ok) {
            try {
                Socket().use {
                    it.connect(InetSocketAddress(ip, 9100), 10000);
                    Timber.d("Connection opened, sending %d", bytes.size);
                    it.getOutputStream().write(bytes)
                    // Shutting down output marks the end of the data before the socket closes.
                    it.shutdownOutput();
                };
                ok = true;
            } catch (ex: Exception) {
                Timber.i(ex, "tcp printing failed");
                DialogBuilder.QuestionDialog(posState.activity!!, "Keittiökirjoitin", "Tulostus keittiöön epäonnistui. Yritetäänkö uudelleen?", "Kyllä", {
                    ok = false;
                    evt.set()
                    posState.activity?.setFullscreen()
                }, "Ei", {
                    ok = true;
                    evt.set()
                    posState.activity?.setFullscreen()
                });
                // Waits until a dialog callback calls set; the first callback leaves ok false, so
                // the send repeats.
                evt.waitOne();
            }
        }
    }

    override fun print(text: String) {
        val bytes = text.toByteArray(Charset.forName("ISO-8859-15"))
        printWithRetry(bytes);
    }

    override fun printRaw(bytes: ByteArrayOutputStream) {
        printWithRetry(bytes.toByteArray());
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        val bytes = EscPos.createBitmap(posState, text);
        Timber.d("print " + bytes?.size + " bytes");
        if (bytes == null) {
            return
        } else {
            val baos = ByteArrayOutputStream()
            baos.write(bytes)
            // The tags are converted by EscPos.format, so a feed, a cut and an optional drawer
            // pulse follow the image in the same job.
            val feed = "<FEED5><PARTIALCUT>" + if (drawer) "<DRAWER>" else ""
            baos.write(EscPos.format(feed).toByteArray())
            printRaw(baos)
        }
    }

    override fun start() {
    }

    override fun stop() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun getState() = PrinterState(true, true, false, false, false, false)

    override fun drawerControl() = true;
}
