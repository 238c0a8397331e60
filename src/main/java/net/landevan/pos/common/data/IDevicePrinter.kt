/*
 * Declares what a printer device must offer: a drawer command that reports success, lifecycle
 * calls, a state query, and printing of text, raw bytes or a Base64 image.
 */
package net.landevan.pos.common.data

import android.os.RemoteException
import java.io.ByteArrayOutputStream
import java.io.IOException

//
// Interface for Printer device
//

interface IDevicePrinter {
    fun drawerControl() : Boolean

    fun start()
    fun stop()
    fun pause()
    fun resume()

    fun getState() : PrinterState

    @Throws(RemoteException::class, InterruptedException::class)
    fun print(value: String)
    @Throws(RemoteException::class, InterruptedException::class)
    fun printRaw(data: ByteArrayOutputStream)
    /**
     * Only this print path also declares IOException, and it takes a drawer flag.
     */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    fun printGraphics(base64Image: String, drawer: Boolean)
}
