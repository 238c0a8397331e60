/*
 * Drives a built-in receipt printer through a bound printer service. start binds through
 * InnerPrinterManager, and innerPrinterCallback stores or clears the service handle that every
 * send reads, so nothing prints until onConnected has run. Each print call goes through sendData,
 * which skips the call while unbound and, on a RemoteException, rebinds and retries once.
 * printGraphics builds one raw byte stream, sends it with mCallback, and blocks on the printing
 * event until the service reports progress or completion, or 5 seconds pass.
 */
package net.landevan.pos

import android.os.RemoteException

import com.elotouch.AP80.printerlibrary.InnerPrinterCallback
import com.elotouch.AP80.printerlibrary.InnerPrinterManager
import com.prints.printerservice.IPrinterCallback
import com.prints.printerservice.IPrinterService

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

class DevicePrinter(
    private val state: IState,
    val port: String,
) : IDevicePrinter {

    /**
     * Written only by innerPrinterCallback and sendData; while it is null, every send returns null
     * without printing.
     */
    private var mIPrinterService: IPrinterService? = null
    val paperCutPartial = byteArrayOf(0x21, 0x23, 0x08, 0x00) // Partial cut
    val paperCutFull = byteArrayOf(0x21, 0x23, 0x08, 0x00) // Full cut END
    /**
     * Reset before each raw send and set by mCallback in onLength or onComplete, so printGraphics
     * waits for the service instead of returning as soon as the call is queued.
     */
    val printing = AutoResetEvent(false)

    // callback
    private val innerPrinterCallback: InnerPrinterCallback = object : InnerPrinterCallback() {
        override fun onConnected(service: IPrinterService) {
            mIPrinterService = service
        }

        override fun onDisconnected() {
            mIPrinterService = null
        }
    }

    private val mCallback: IPrinterCallback = object : IPrinterCallback.Stub() {
        @Throws(RemoteException::class)
        override fun onException(code: Int, msg: String) {
            Timber.d("onException $code, $msg")
        }

        @Throws(RemoteException::class)
        override fun onLength(current: Long, total: Long) {
            Timber.d("onLength $current, $total")
            printing.set()
        }

        @Throws(RemoteException::class)
        override fun onStart() {
            Timber.d("onStart")
        }

        @Throws(RemoteException::class)
        override fun onComplete() {
            Timber.d("onComplete")
            printing.set()
        }
    }

    /**
     * Returns null when no service is bound. On a RemoteException it clears the handle, unbinds
     * and rebinds while ignoring errors, and sleeps 1.5 s on the calling thread so onConnected can
     * arrive. It then retries block once on the new service; if none arrived, the original
     * exception is rethrown, and a second failure propagates to the caller.
     */
    private fun <T> sendData(block: (IPrinterService) -> T): T? {
        val service = mIPrinterService
        if (service == null) {
            return null
        }
        try {
            return block(service)
        } catch (e: RemoteException) {
            Timber.w(e, "Printer service dead, rebinding")
            mIPrinterService = null
            try {
                InnerPrinterManager.unBindService(state.context, innerPrinterCallback)
            } catch (e1: Exception) {
            }
            try {
                InnerPrinterManager.bindService(state.context, innerPrinterCallback)
            } catch (e1: Exception) {
            }
            Thread.sleep(1500)
            // Retry once on the rebound service, otherwise report the original failure
            val retryService = mIPrinterService ?: throw e
            return block(retryService)
        }
    }

    override fun start() {
        Timber.i("DevicePrinter starts")
        try {
            //open the D1Printer Service
            val result: Boolean =
                InnerPrinterManager.bindService(state.context, innerPrinterCallback)
            if (!result) {
                Timber.i("DevicePrinter starts")
            }
        } catch (e: Exception) {
            Timber.e(e, "printer bind")
        }
    }

    override fun stop() {
        InnerPrinterManager.unBindService(state.context, innerPrinterCallback)
    }

    override fun pause() {}
    override fun resume() {}
    /**
     * Sent without mCallback, so this call does not wait on the printing event.
     */
    override fun print(text: String) {
        Timber.d("D1 print")
        sendData { service -> service.sendPackageData(text.toByteArray()) }
    }

    override fun printRaw(s: ByteArrayOutputStream) {
        Timber.d("D1 print raw")
        sendData { service -> service.sendPackageData(s.toByteArray()) }
    }

    /**
     * The exact text "<DRAWER>" only kicks the drawer and prints nothing. Otherwise the text is
     * rendered to a bitmap. If that yields null, only the drawer bytes (when drawer is true) are
     * sent. If the stream stays empty, no call is made at all.
     */
    override fun printGraphics(text: String, drawer: Boolean) {
        val stream = ByteArrayOutputStream()
        if (text == "<DRAWER>") {
            printing.reset()
            sendData { service -> service.sendRAWData(mOpenCashBox, mCallback) }
            // The result of waitOne is ignored, so a timeout simply continues.
            printing.waitOne(5000)
            return
        }
        val bitString = EscPos.createBitmap(state, text)
        Timber.d("print ${bitString?.size} bytes")
        if (bitString != null) {
            stream.write(bitString)
            stream.write("\u001bd\u0005".toByteArray())
            stream.write(paperCutPartial)
        }
        if (drawer) {
            stream.write(mOpenCashBox)
        }
        if (stream.size() > 0) {
            printing.reset()
            sendData { service -> service.sendRAWData(stream.toByteArray(), mCallback) }
            printing.waitOne(5000)
        }
    }

    /**
     * Fixed values that are not read from the service.
     */
    override fun getState(): PrinterState {
        return PrinterState(true, true, false, false, false, false)
    }

    override fun drawerControl(): Boolean {
        return true
    }


    private val mOpenCashBox = byteArrayOf(
        0x1B,
        0x70,
        0,
        0x19,
        0xFA.toByte()
    ) //open the Cash Box with the drawer kick-out connector pin 2 ,ESC/POS data stream
}
