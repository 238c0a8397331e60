package net.landevan.pos.peripherals

import java.io.ByteArrayOutputStream

import net.landevan.pos.DevicePrinter
import net.landevan.pos.IState
import net.landevan.pos.data.IDevicePrinter

class Printer(private val appState: IState, val port: String, val type: String) {

    /**
     * Compared against type in printString. Types absent from its when, such as TYPE_OPOS, send
     * the text unformatted.
     */
    companion object {
        const val TYPE_A8 = "A8"
        const val TYPE_EPSON = "EPSON"
        const val TYPE_ESCPOS = "ESCPOS"
        const val TYPE_STAR = "STAR"
        const val TYPE_VERIFONE = "VF"
        const val TYPE_WIN = "WIN"
        const val TYPE_SUNMI = "SUNMI"
        const val TYPE_SUNMI_GFX = "SUNMI_GFX"
        const val TYPE_A8_GFX = "A8_GFX"
        const val TYPE_BROTHER = "BROTHER_GFX"
        const val TYPE_BROTHER_BW = "BROTHER_GFX_BW"
        const val TYPE_CBM1000 = "CBM1000"

        const val TYPE_NETS = "NETS"
        const val TYPE_NETS_GFX = "NETS_GFX"
        const val TYPE_OPOS = "OPOS"
    }

    /**
     * Set by start. While it is null, stop, pause, resume and test do nothing.
     */
    var device: IDevicePrinter? = null

    fun start() {
            if (port.startsWith("com://")) {
                device = SerialPrinter(appState, port.substring(6))
            }
            else if (port.startsWith("usb://")) {
                device = UsbPrinter(appState)
            }
            else if (port.startsWith("tcp://")) {
                device = TcpPrinter(appState, port.substring(6))
            }
            else if (port.startsWith("device://")) {
                device = DevicePrinter(appState, port.substring(9))
            }
            else if (port.startsWith("sunmi://")) {
                device = SunMiPrinter(appState)
            }
            else if (port.startsWith("nets://")) {
                device = if (type == TYPE_NETS_GFX) {
                    BaxiPrinterGfx(appState)
                } else {
                    BaxiPrinter(appState)
                }
            }
            else if (port.startsWith("baxi://")) {
                device = BaxiPrinter(appState)
            }
            else if (port.startsWith("vf://")) {
                device = VerifonePrinter(appState)
            }
            else if (port.startsWith("bt://")) {
                device = BluetoothPrinter(appState, port.substring(5))
            }
            else if (port.startsWith("star://")) {
                device = StarPrinter(appState, port.substring(7))
            }
            else {
                // An unknown scheme leaves device unchanged and skips the start call.
                throw Exception("printer $port not found")
            }

            device!!.start()
    }

    fun stop() {
        if (device != null) device!!.stop()
    }

    fun printString(text: String, drawer: Boolean) {
        var data = text
        when (type){
            // The <DRAWER> marker is appended before formatting, so the drawer request travels
            // inside the text the formatter processes.
            TYPE_WIN,TYPE_A8,TYPE_ESCPOS,TYPE_EPSON -> data = EscPos.format(data + (if (drawer) "<DRAWER>" else ""))
            TYPE_STAR -> data = Star.format(data + (if (drawer) "<DRAWER>" else ""))
            TYPE_SUNMI -> data = SunMi.format(data + (if (drawer) "<DRAWER>" else ""))
            // Graphics types skip text formatting and pass the drawer flag to the device instead
            // of a marker.
            TYPE_A8_GFX -> {
                if (device != null) device!!.printGraphics(data, drawer)
                return
            }
            TYPE_SUNMI_GFX -> {
                if (device != null) device!!.printGraphics(data, drawer)
                return
            }
            TYPE_BROTHER -> {
                // Each call creates a fresh formatter and renders raw bytes inside the device
                // lock, so this job cannot interleave with other locked prints.
                synchronized (device!!) {
                    val d = BrotherQL(appState).format(data)
                    if (device != null) device!!.printRaw(d)
                }
                return
            }
            TYPE_BROTHER_BW -> {
                synchronized (device!!) {
                    val d = BrotherQLBW(appState).format(data)
                    if (device != null) device!!.printRaw(d)
                }
                return
            }
            TYPE_NETS_GFX -> {
                if (device != null) device!!.printGraphics(data, drawer)
                return
            }
        }
        // Text types arrive here already formatted.
        synchronized (device!!) {
            if (device != null) device!!.print(data)
        }
    }

    fun printRaw(s: ByteArrayOutputStream) {
        synchronized (device!!) {
            if (device != null) device!!.printRaw(s)
        }
    }

    fun drawerControl(): Boolean {
        return device?.drawerControl() ?: false
    }

    fun pause() {
        if (device != null) device!!.pause()
    }

    fun resume() {
        if (device != null) device!!.resume()
    }

    fun test() {
        // Sends the literal string without type formatting and without the device lock.
        if (device != null) device!!.print("Hello World!")
    }

}
