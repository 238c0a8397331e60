/*
 * Drives a Bluetooth receipt printer through Printooth at the address given to the constructor,
 * and start must run before printing so the library is initialized and the printer set. print
 * sends text on a background thread and waits for Printooth's callbacks, which this class receives
 * as its own PrintingCallback and which signal the shared printerLock. printRaw sends bytes at
 * once on the calling thread. printGraphics builds ESC/POS image bytes plus feed and cut commands
 * and passes them to printRaw.
 */
package net.landevan.pos.peripherals

import com.mazenrashed.printooth.Printooth
import com.mazenrashed.printooth.data.printable.Printable
import com.mazenrashed.printooth.data.printable.RawPrintable
import com.mazenrashed.printooth.data.printable.TextPrintable
import com.mazenrashed.printooth.utilities.PrintingCallback
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import kotlin.concurrent.thread
import net.landevan.pos.IState
import net.landevan.pos.data.IDevicePrinter
import net.landevan.pos.data.PrinterState
import net.landevan.pos.utils.AutoResetEvent
import timber.log.Timber

class BluetoothPrinter(
    private val appState: IState,
    private val printerAddress: String
) : IDevicePrinter,PrintingCallback {

    companion object {
        /**
         * Shared by every instance: it is both the monitor that serializes text jobs and the event
         * the print callbacks signal.
         */
        val printerLock = AutoResetEvent(false)
    }

    override fun start() {
        Printooth.init(appState.context)

        // The address is upper-cased before being registered.
        Printooth.setPrinter("bt",printerAddress.uppercase())
    }

    override fun stop() {
        Printooth.removeCurrentPrinter()
    }

    override fun pause() {

    }

    override fun resume() {

    }


    override fun printRaw(s: ByteArrayOutputStream) {
        val list: MutableList<Printable> = ArrayList()
        list.add(
            RawPrintable.Builder(s.toByteArray()).build()
        )
        // No callback is set and no lock is taken here, so raw jobs are not serialized with text
        // jobs from print.
        Printooth.printer(NullFormattingPrinter).print(list)
    }

    override fun print(text: String) {

        thread(start=true,name="mando-BluetoothPrinting") {
                synchronized(printerLock) {

                    Timber.d("****************** PRINTING START ******************")

                    // Clearing the event first keeps a signal left from an earlier job from ending
                    // this job's wait early.
                    printerLock.reset()

                    val list: MutableList<Printable> = ArrayList()
                    list.add(
                        TextPrintable.Builder().setText(text)
                            .build()
                    )

                    val printing2 = Printooth.printer(NullFormattingPrinter)
                    printing2.setPrintingCallback(this)
                    printing2.print(list)

                    Timber.d("****************** PRINTING WAIT ******************")
                    // Waits until connectionFailed, onError or printingOrderSentSuccessfully calls
                    // set, or until 15000 ms pass; onMessage does not end the wait.
                    printerLock.waitOne(15000L)
                    printing2.setPrintingCallback(null)
                    Timber.d("****************** PRINTING DONE ******************")

                    // Pause before releasing the lock for the next print job
                    Thread.sleep(2500L)
                }

        }

    }

    override fun printGraphics(text: String, drawer: Boolean) {
        val imgcmd=EscPos.createBitmap(appState,text)
        Timber.d("print ${imgcmd?.size} bytes")
        // If EscPos.createBitmap returns null nothing is printed.
        if (imgcmd==null) return
        val cmdbuf=ByteArrayOutputStream()
        cmdbuf.write(imgcmd)
        // The drawer tag is appended only when drawer is true.
        val postcmd=EscPos.format(if(drawer) "<FEED5><PARTIALCUT><DRAWER>" else "<FEED5><PARTIALCUT>")
        cmdbuf.write(postcmd.toByteArray())

        printRaw(cmdbuf)
    }

    override fun drawerControl(): Boolean {
        return true
    }

    override fun connectingWithPrinter() {
        Timber.d("connectingWithPrinter")

    }

    override fun connectionFailed(error: String) {
        Timber.d("****************** PRINTING CONNFAIL ******************")
        Timber.e("connectionFailed $error")
        appState.posMessage("error", "Kuittikirjoitin", "Yhteysvirhe $error")
        printerLock.set()
    }

    override fun onError(error: String) {
        Timber.d("****************** PRINTING ERROR ******************")
        Timber.e("onError $error")
        appState.posMessage("error", "Kuittikirjoitin", "Virhe kuitin tulostuksessa $error")
        printerLock.set()
    }

    override fun onMessage(message: String) {
        Timber.e("onMessage $message")
        appState.posMessage("error", "Kuittikirjoitin", "Ilmoitus: $message")
    }

    override fun printingOrderSentSuccessfully() {
        Timber.d("printingOrderSentSuccessfully")
        Timber.d("****************** PRINTING SUCCESS ******************")
        printerLock.set()
    }

    override val state: PrinterState get() = PrinterState(true,true,false,false,false,false)
}
