package net.landevan.pos.common.peripherals.printer

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.encoding.EscPos

import timber.log.Timber

/**
 * An ESC/POS printer on USB (usb://): the first attached device with a printer-class interface
 * and a bulk OUT endpoint, written to through Android's UsbManager.
 */
class UsbPrinter(private val appState: IState) : IDevicePrinter {
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var endpoint: UsbEndpoint? = null

    // Opens the printer when it is not open yet; the app must hold the USB permission for it.
    @Synchronized
    private fun open(): Boolean {
        if (connection != null)
            return true
        val manager = appState.context.getSystemService(Context.USB_SERVICE) as UsbManager
        for (device in manager.deviceList.values) {
            for (i in 0 until device.interfaceCount) {
                val itf = device.getInterface(i)
                if (itf.interfaceClass != UsbConstants.USB_CLASS_PRINTER)
                    continue
                for (e in 0 until itf.endpointCount) {
                    val ep = itf.getEndpoint(e)
                    if (ep.type != UsbConstants.USB_ENDPOINT_XFER_BULK || ep.direction != UsbConstants.USB_DIR_OUT)
                        continue
                    if (!manager.hasPermission(device)) {
                        Timber.w("no permission for USB printer ${device.deviceName}")
                        continue
                    }
                    val conn = manager.openDevice(device) ?: continue
                    conn.claimInterface(itf, true)
                    connection = conn
                    usbInterface = itf
                    endpoint = ep
                    Timber.i("USB printer ${device.deviceName} opened")
                    return true
                }
            }
        }
        Timber.w("no USB printer found")
        return false
    }

    @Synchronized
    private fun write(bytes: ByteArray) {
        if (!open())
            throw IOException("USB printer not found")
        var off = 0
        while (off < bytes.size) {
            val n = connection!!.bulkTransfer(endpoint, bytes, off, minOf(16384, bytes.size - off), 10000)
            if (n < 0) {
                stop()
                throw IOException("USB printer write failed")
            }
            off += n
        }
    }

    override fun print(value: String) {
        write(value.toByteArray(Charset.forName("ISO-8859-15")))
    }

    override fun printRaw(data: ByteArrayOutputStream) {
        write(data.toByteArray())
    }

    override fun printGraphics(base64Image: String, drawer: Boolean) {
        val bytes = EscPos.createBitmap(appState, base64Image) ?: return
        val baos = ByteArrayOutputStream()
        baos.write(bytes)
        baos.write(EscPos.format("<FEED5><PARTIALCUT>" + if (drawer) "<DRAWER>" else "").toByteArray())
        printRaw(baos)
    }

    override fun start() {
        open()
    }

    @Synchronized
    override fun stop() {
        connection?.releaseInterface(usbInterface)
        connection?.close()
        connection = null
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun getState() = PrinterState(true, true, false, false, false, false)

    override fun drawerControl() = true
}
