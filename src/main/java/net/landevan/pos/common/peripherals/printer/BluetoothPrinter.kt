/*
 * Sends receipts to a Bluetooth printer through the Printooth library, with this object also
 * acting as the library's printing callback. start must run before printing, because it registers
 * the printer at the uppercased address; stop removes it. Text, raw bytes and rendered graphics
 * all go through send, which serializes jobs on a lock shared by every instance and blocks until a
 * completion callback signals it. Errors are logged and shown to the user via posMessage instead
 * of being thrown.
 */
package net.landevan.pos.common.peripherals.printer

import com.mazenrashed.printooth.Printooth
import com.mazenrashed.printooth.data.printable.Printable
import com.mazenrashed.printooth.data.printable.RawPrintable
import com.mazenrashed.printooth.data.printable.TextPrintable
import com.mazenrashed.printooth.utilities.PrintingCallback
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.utils.AutoResetEvent
import timber.log.Timber

class BluetoothPrinter(private val appState: IState, private val printerAddress: String) : IDevicePrinter,
    PrintingCallback {
    companion object {
        /**
         * The lock is created unsignalled and shared by all instances, so jobs sent to different
         * printers also wait for each other.
         */
        val printerLock = AutoResetEvent(false)
    }

    override fun start() {
        Printooth.init(appState.context)
        Printooth.setPrinter("bt", printerAddress.uppercase())
    }

    override fun stop() {
        Printooth.removeCurrentPrinter()
    }

    // One job at a time: waits for the job's result through the callbacks, at most 15 s.
    private fun send(printables: List<Printable>) {
        synchronized(printerLock) {
            // Clears any signal left from an earlier callback, so this job's wait cannot end at
            // once.
            printerLock.reset()
            val printing = Printooth.printer(NullFormattingPrinter)
            printing.setPrintingCallback(this)
            printing.print(printables)
            // The wait ends when the success, error or connection-failure callback calls set, or
            // when the timeout passes. Both cases continue the same way.
            printerLock.waitOne(15000L)
            printing.setPrintingCallback(null)
        }
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun print(text: String) {
        try {
            val printables = ArrayList<Printable>()
            printables.add(
                TextPrintable.Builder()
                .setText(text)
                .build())
            send(printables)
        } catch (e: Exception) {
            Timber.e(e,"Error in print")
            appState.posMessage("error","Kuittikirjoitin","Tulostusvirhe: ${e.message}")
        }
    }

    override fun printRaw(s: ByteArrayOutputStream) {
        try {
            val printables = ArrayList<Printable>()
            printables.add(
                RawPrintable.Builder(s.toByteArray())
                .build())
            send(printables)
        } catch (e: Exception) {
            Timber.e(e,"Error in printRaw")
            appState.posMessage("error","Kuittikirjoitin","Raw-tulostusvirhe: ${e.message}")
        }
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        try {
            val bm = EscPos.createBitmap(appState, text)
            Timber.d("print ${bm?.size} bytes")
            // A null bitmap prints nothing and raises no message.
            if (bm != null) {
                val s = ByteArrayOutputStream()
                s.write(bm)
                // The bitmap bytes are followed by a feed and a partial cut, plus the drawer tag
                // when drawer is true. EscPos.format turns these tags into bytes.
                val tail = if (drawer) "<FEED5><PARTIALCUT><DRAWER>" else "<FEED5><PARTIALCUT>"
                s.write(EscPos.format(tail).toByteArray())
                // printRaw catches its own errors, so the outer catch here only sees failures in
                // building the bitmap or the tail.
                printRaw(s)
            }
        } catch (e: Exception) {
            Timber.e(e,"Error in printGraphics")
            appState.posMessage("error","Kuittikirjoitin","Grafiikkatulostusvirhe: ${e.message}")
        }
    }

    override fun getState(): PrinterState {
        return PrinterState(true, true, false, false, false,false)
    }

    override fun drawerControl(): Boolean {
        return true
    }

    override fun disconnected() {
        try {
            Timber.d("Disconnected from printer")
        } catch (e: Exception) {
            Timber.e(e,"Error in disconnected callback")
        }
    }

    override fun connectingWithPrinter() {
        try {
            Timber.d("connectingWithPrinter")
        } catch (e: Exception) {
            Timber.e(e,"Error in connectingWithPrinter callback")
        }
    }

    override fun connectionFailed(error: String) {
        try {
            Timber.d("****************** PRINTING CONNFAIL ******************")
            Timber.e("connectionFailed $error")
            appState.posMessage("error","Kuittikirjoitin","Yhteysvirhe $error")
        } catch (e: Exception) {
            Timber.e(e,"Error in connectionFailed callback")
        } finally {
            // set runs in finally, so the waiting send is released even if showing the message
            // throws.
            printerLock.set()
        }
    }

    override fun onError(error: String) {
        try {
            Timber.d("****************** PRINTING ERROR ******************")
            Timber.e("onError $error")
            appState.posMessage("error","Kuittikirjoitin","Virhe kuitin tulostuksessa $error")
        } catch (e: Exception) {
            Timber.e(e,"Error in onError callback")
        } finally {
            printerLock.set()
        }
    }

    /**
     * Shows the message as an error but does not set the lock, so send keeps waiting for a
     * completion callback or the timeout.
     */
    override fun onMessage(message: String) {
        try {
            Timber.e("onMessage $message")
            appState.posMessage("error","Kuittikirjoitin","Ilmoitus: $message")
        } catch (e: Exception) {
            Timber.e(e,"Error in onMessage callback")
        }
    }

    override fun printingOrderSentSuccessfully() {
        try {
            Timber.d("printingOrderSentSuccessfully")
            Timber.d("****************** PRINTING SUCCESS ******************")
        } catch (e: Exception) {
            Timber.e(e,"Error in printingOrderSentSuccessfully callback")
        } finally {
            printerLock.set()
        }
    }
}
