package net.landevan.pos.common.peripherals

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import com.mazenrashed.printooth.utilities.Printing
import com.prints.printerservice.IPrinterCallback
import com.prints.printerservice.IPrinterService
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

/**
 * Printers without a socket or a pty, attached by the host (tests and the start command) before the POS starts
 * them: each hands the bytes it is sent to onJob.
 */
object DevicePrinters {
    /** The device's own printer service (device://). */
    fun printerService(app: Application, onJob: (ByteArray) -> Unit) =
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(IPrinterService.DESCRIPTOR).setPackage("com.prints.printerservice"),
            ComponentName("com.prints.printerservice", "PrinterService"),
            object : IPrinterService.Stub() {
                override fun sendPackageData(data: ByteArray) = onJob(data)
                override fun sendRAWData(data: ByteArray, callback: IPrinterCallback?) = onJob(data)
            })

    /** A Sunmi printer service (sunmi://). */
    fun sunmi(app: Application, onJob: (ByteArray) -> Unit) =
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(IWoyouService.DESCRIPTOR).setPackage("woyou.aidlservice.jiuiv5"),
            ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"),
            object : IWoyouService.Stub() {
                override fun sendRAWData(data: ByteArray, callback: ICallback?) { onJob(data); callback?.onRunResult(true) }
            })

    /** A paired Bluetooth printer (bt://): a job is what one connection to its address writes. */
    fun bluetooth(onJob: (String, ByteArray) -> Unit) {
        Printing.connector = Printing.Connector { address ->
            object : ByteArrayOutputStream() { override fun close() = onJob(address, toByteArray()) }
        }
    }

    /** A USB printer (usb://, printer class, one bulk OUT endpoint): the bytes the app writes to it, as they come. */
    fun usb(app: Application, onJob: (ByteArray) -> Unit): UsbDevice {
        val device = UsbCardReaders.attach(app, "/dev/bus/usb/001/002", 0x04b8, 0x0202, "p",
            UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)
                .apply { setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0))) })
        thread(name = "usb-printer", isDaemon = true) {
            var last: UsbDeviceConnection? = null
            val buffer = ByteArray(16384)
            while (RuntimeEnvironment.getApplication() === app) {
                val conn = connection()
                if (conn == null || conn === last) { Thread.sleep(20); continue }
                last = conn
                try {
                    val out = shadowOf(conn).outgoingDataStream
                    while (true) { val n = out.read(buffer); if (n < 0) break; onJob(buffer.copyOf(n)) }
                } catch (e: Exception) { }   // the app closed it
            }
        }
        return device
    }

    /** The connection of the POS's USB printer, once open. */
    private fun connection(): UsbDeviceConnection? {
        val printers = PeripheralManager.javaClass.getDeclaredField("printerList").apply { isAccessible = true }
            .get(PeripheralManager) as Map<*, *>
        val device = try { printers.values.toList() } catch (e: ConcurrentModificationException) { emptyList() }
            .mapNotNull { (it as Printer).device }.firstOrNull { it is net.landevan.pos.common.peripherals.printer.UsbPrinter } ?: return null
        return device.javaClass.getDeclaredField("connection").apply { isAccessible = true }.get(device) as UsbDeviceConnection?
    }
}
