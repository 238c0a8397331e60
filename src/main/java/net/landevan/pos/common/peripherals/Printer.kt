/*
 * Wraps one printer picked by a port URL and a type string. start() maps the port prefix to an
 * IDevicePrinter and starts it. It must succeed before any print call, since those use device with
 * !!. printString() then uses type to choose the encoding and sends the result under a lock on the
 * device object, so concurrent prints don't interleave.
 */
package net.landevan.pos.common.peripherals

import java.io.ByteArrayOutputStream

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.peripherals.encoding.Star
import net.landevan.pos.common.peripherals.printer.BaxiPrinter
import net.landevan.pos.common.peripherals.printer.BaxiPrinterGfx
import net.landevan.pos.common.peripherals.printer.BluetoothPrinter
import net.landevan.pos.common.peripherals.printer.BrotherQL
import net.landevan.pos.common.peripherals.printer.BrotherQLBW
import net.landevan.pos.common.peripherals.printer.SerialPrinter
import net.landevan.pos.common.peripherals.printer.SunMi
import net.landevan.pos.common.peripherals.printer.TcpPrinter
import net.landevan.pos.common.peripherals.printer.UsbPrinter
import net.landevan.pos.common.peripherals.printer.VerifonePrinter
import net.landevan.pos.common.utils.FindClass
import net.landevan.pos.peripherals.SunMiPrinter

class Printer(
    private val appState: IState,
    val port: String,
    val type: String,
) {

    /**
     * Null until start() assigns it, and replaced on each later start() call.
     */
    var device: IDevicePrinter? = null

    fun start() {

        if (port.startsWith("com://")) {
            val portName = port.substring(6)
            device = SerialPrinter(appState, portName)
        } else if (port.startsWith("usb://")) {
            device = UsbPrinter(appState)
        } else if (port.startsWith("tcp://")) {
            val add = port.substring(6)
            device = TcpPrinter(appState, add)
        } else if (port.startsWith("device://")) {
            val add = port.substring(9)
            device = findDevicePrinter(add)
        } else if (port.startsWith("sunmi://")) {
            device = SunMiPrinter(appState)
        } else if (port.startsWith("nets://")) {
            device = if (type == TYPE_NETS_GFX) {
                BaxiPrinterGfx(appState)
            } else {
                BaxiPrinter(appState)
            }
        } else if (port.startsWith("baxi://")) {
            // Nets baxi
            device = BaxiPrinter(appState)
        } else if (port.startsWith("vf://")) {
            device = VerifonePrinter(appState)
        } else if (port.startsWith("bt://")) {
            val bluetoothAddress = port.substring(5)
            device = BluetoothPrinter(appState, bluetoothAddress)
        } else {
            // An unrecognised prefix fails here and leaves device as it was.
            throw Exception("printer $port not found")
        }

        device!!.start()
    }

    private fun findDevicePrinter(port: String): IDevicePrinter? {
        // Finds a subclass of IDevicePrinter through the app context and builds it with its
        // (IState, String) constructor, or returns null when no subclass is found.
        val sub = FindClass.findSubClass(appState.context, IDevicePrinter::class.java)
        if (sub != null) {
            val cons = sub.getDeclaredConstructor(IState::class.java, String::class.java)
            return cons.newInstance(appState, port) as IDevicePrinter
        } else {
            return null
        }
    }

    fun stop() {
        device?.stop()
    }

    /**
     * Print the given text to the printer.
     */
    fun printString(text: String, drawer: Boolean) {
        var data = text

        // Text types set data and fall through to the shared print at the end, while the others
        // print inside their own lock and return early. ESC/POS-style types put the drawer tag
        // before the text, and Star and SunMi put it after.
        when (type) {
            TYPE_ESCPOS -> data = EscPos.format((if (drawer) "<DRAWER>" else "") + data)
            TYPE_STAR -> data = Star.format(data + (if (drawer) "<DRAWER>" else ""))
            TYPE_EPSON -> data = EscPos.format((if (drawer) "<DRAWER>" else "") + data)
            TYPE_SUNMI -> data = SunMi.format(data + (if (drawer) "<DRAWER>" else ""))
            // These types print the plain text without drawer codes.
            TYPE_NETS, TYPE_BAXI, TYPE_VERIFONE -> synchronized(device!!) {
                device?.print(data)
                return
            }
            // Graphics types get the unformatted text, with the drawer flag passed as an argument
            // instead of a tag.
            TYPE_NETS_GFX, TYPE_A8_GFX, TYPE_SUNMI_GFX -> synchronized(device!!) {
                device?.printGraphics(data, drawer)
                return
            }

            TYPE_BROTHER -> synchronized(device!!) {
                // A new formatter is built on each call, and its bytes go to printRaw, so drawer
                // has no effect for Brother types.
                val bs: ByteArrayOutputStream = BrotherQL(appState).format(data)
                device?.printRaw(bs)
                return
            }
            TYPE_BROTHER_BW -> synchronized(device!!) {
                val bs: ByteArrayOutputStream = BrotherQLBW(appState).format(data)
                device?.printRaw(bs)
                return
            }
            TYPE_A8 -> data = EscPos.format((if (drawer) "<DRAWER>" else "") + data)
            TYPE_WIN -> data = EscPos.format((if (drawer) "<DRAWER>" else "") + data)
        }

        // Types not matched above, such as OPOS or CBM1000, arrive here with the text unchanged
        // and drawer ignored.
        synchronized(device!!) {
            device?.print(data)
        }
    }

    fun printRaw(bs: ByteArrayOutputStream) {
        // Sends already-encoded bytes with no formatting by type, under the same lock as
        // printString.
        synchronized(device!!) {
            device?.printRaw(bs)
        }
    }

    fun drawerControl(): Boolean {
        return device?.drawerControl() ?: false
    }

    fun pause() {
        device?.pause()
    }

    fun resume() {
        device?.resume()
    }

    fun test() {
        // Unlike printString, this skips formatting and the lock, and does nothing before start().
        device?.print("Hello World!")
    }

    /**
     * These values are compared against type in printString, and NETS_GFX also in start().
     */
    companion object {
        const val TYPE_OPOS = "OPOS"
        const val TYPE_SUNMI = "SUNMI"
        const val TYPE_SUNMI_GFX = "SUNMI_GFX"
        const val TYPE_EPSON = "EPSON"
        const val TYPE_ESCPOS = "ESCPOS"
        const val TYPE_A8 = "A8"
        const val TYPE_WIN = "WIN"
        const val TYPE_STAR = "STAR"
        const val TYPE_A8_GFX = "A8_GFX"
        const val TYPE_NETS_GFX = "NETS_GFX"
        const val TYPE_BAXI = "BAXI"
        const val TYPE_NETS = "NETS"
        const val TYPE_CBM1000 = "CBM1000"
        const val TYPE_VERIFONE = "VF"
        const val TYPE_BROTHER = "BROTHER_GFX"
        const val TYPE_BROTHER_BW = "BROTHER_GFX_BW"
    }
}
