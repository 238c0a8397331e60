/*
 * Drives a printer that runs as a bound Android service. start binds to the woyou AIDL service
 * through the activity held in state and stores the proxy once the connection arrives; stop
 * unbinds. Each print path sends raw bytes with sendRAWData, passing this object as the callback.
 * It then blocks on an event until any of the four callback methods sets it. printGraphics renders
 * text to bytes with EscPos, appends feed, cut and optional drawer commands, and sends the result
 * through printRaw. Before the service connects, print calls do nothing.
 */
package net.landevan.pos.peripherals

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.platform.PosActivity
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

//TODO pause and resume?
class SunMiPrinter(val state: IState): IDevicePrinter, ICallback {

    /**
     * This stays null until onServiceConnected runs, and the print methods skip their work while
     * it is null.
     */
    private var woyouService: IWoyouService? = null
    private var connService: ServiceConnection? = null
    /**
     * The event starts unset. Each print waits on it, and any service callback sets it.
     */
    private val busy = AutoResetEvent(false)

    override fun start() {
        connService = object: ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
            }
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                woyouService = IWoyouService.Stub.asInterface(service)
            }
        }
        val intent = Intent()
        // Setting both the package and the action makes the intent resolve only to the print
        // service's package.
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.action = "woyou.aidlservice.jiuiv5.IWoyouService"
        (state.activity as PosActivity?)?.bindService(intent, connService!!, Context.BIND_AUTO_CREATE)
    }

    override fun stop() {
        // This guard turns a second stop, or a stop before start, into a no-op.
        if (connService != null){
            (state.activity as PosActivity?)?.unbindService(connService!!)
            connService = null
        }
    }

    override fun print(text: String) {
        woyouService?.apply {
            sendRAWData(text.toByteArray(), this@SunMiPrinter)
            // block until the service reports back through one of the callbacks
            busy.waitOne()
        }
    }

    override fun printRaw(s: ByteArrayOutputStream) {
        woyouService?.apply {
            sendRAWData(s.toByteArray(), this@SunMiPrinter)
            busy.waitOne()
        }
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        // createBitmap may return null; then nothing prints and the log shows "print null bytes".
        val bs = EscPos.createBitmap(state, text)
        Timber.d("print ${bs?.size} bytes")
        bs?.apply {
            val buf = ByteArrayOutputStream()
            buf.write(this)
            // feed and cut, and open the drawer if requested
            val line = if (drawer) "<FEED5><PARTIALCUT><DRAWER>" else "<FEED5><PARTIALCUT>"
            buf.write(EscPos.format(line).toByteArray())
            printRaw(buf)
        }
    }

    /**
     * This wraps the object in an ICallback.Stub so the service receives a real Binder. Each stub
     * method forwards to the matching override below.
     */
    private val callbackBinder = object : ICallback.Stub() {
        override fun onRunResult(isSuccess: Boolean) = this@SunMiPrinter.onRunResult(isSuccess)
        override fun onReturnString(result: String?) = this@SunMiPrinter.onReturnString(result)
        override fun onRaiseException(code: Int, msg: String?) = this@SunMiPrinter.onRaiseException(code, msg)
        override fun onPrintResult(code: Int, msg: String?) = this@SunMiPrinter.onPrintResult(code, msg)
    }

    override fun asBinder(): IBinder? {
        // we implement the interface directly, so hand out a stub binder that forwards to this object
        return callbackBinder
    }
    /**
     * All four callbacks release the waiting print, whatever success flag or error code they
     * carry.
     */
    override fun onRunResult(isSuccess: Boolean) {
        busy.set()
    }
    override fun onReturnString(result: String?) {
        busy.set()
    }
    override fun onRaiseException(code: Int, msg: String?) {
        busy.set()
    }
    override fun onPrintResult(code: Int, msg: String?) {
        busy.set()
    }
    /**
     * The state is fixed and never asks the service.
     */
    override fun getState() = PrinterState(true, true, false, false, false, false)
    override fun pause() {
    }
    override fun resume() {
    }
    override fun drawerControl() = true

}
