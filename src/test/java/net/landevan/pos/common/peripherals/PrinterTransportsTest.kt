package net.landevan.pos.common.peripherals

import com.google.gson.Gson
import com.mazenrashed.printooth.utilities.Printing
import java.io.ByteArrayOutputStream
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** print_receipt on the transports without a socket or a pty: the device's own printer service (device://), a Sunmi printer service, Bluetooth (printooth) and USB. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class PrinterTransportsTest {
    private val harness = AppHarness()
    private val connector = Printing.connector

    @After
    fun tearDown() {
        harness.stop()
        Printing.connector = connector
        PeripheralManager.javaClass.getDeclaredMethod("stopPrinters").apply { isAccessible = true }.invoke(PeripheralManager)
    }

    /** Starts the POS with this main printer, as a device starts. */
    private fun startWith(name: String, type: String) {
        harness.patchPos(mapOf("postype.data.posagent.PrinterName" to name, "postype.data.posagent.PrinterType" to type))
        harness.startActivated()
        harness.service.reconfigure()
    }

    /** A field of the device of the printer of this name. */
    private fun device(name: String, field: String): Any? {
        val printers = PeripheralManager.javaClass.getDeclaredField("printerList").apply { isAccessible = true }
            .get(PeripheralManager) as Map<*, *>
        val device = (printers[name] as Printer).device!!
        return device.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(device)
    }

    private fun print(data: String) =
        harness.page!!.Send(Gson().toJson(mapOf("cmd" to "print_receipt", "printer" to "", "data" to data)))

    private val receipt = "<CENTER><BOLD>Kahvi</EMPH><LF><PARTIALCUT>"
    private val escPos = "\u001ba\u0001\u001bE\u0001Kahvi\u001bE\u0000\n\u001dV\u0001"

    private val jobs = java.util.concurrent.LinkedBlockingQueue<ByteArray>()

    /** The next job the device got (all its bytes within 10 s), as ISO-8859-1 text. */
    private fun job(length: Int = escPos.length): String {
        val out = ByteArrayOutputStream()
        val end = System.currentTimeMillis() + 10_000
        while (out.size() < length && System.currentTimeMillis() < end) harness.until(200) { jobs.poll()?.let { out.write(it) } != null }
        return String(out.toByteArray(), Charsets.ISO_8859_1)
    }

    @Test
    fun receiptOnABluetoothPrinter() {
        var address = ""
        DevicePrinters.bluetooth { a, bytes -> address = a; jobs.add(bytes) }
        startWith("bt://00:11:22:aa:bb:cc", "ESCPOS")
        print(receipt)
        assertEquals(escPos, job())
        assertEquals("00:11:22:AA:BB:CC", address)
    }

    @Test
    fun receiptOnAUsbPrinter() {
        DevicePrinters.usb(RuntimeEnvironment.getApplication()) { jobs.add(it) }
        startWith("usb://", "ESCPOS")
        print(receipt)
        assertEquals(escPos, job())
    }

    @Test
    fun receiptOnTheDevicesPrinterService() {
        DevicePrinters.printerService(RuntimeEnvironment.getApplication()) { jobs.add(it) }
        startWith("device://", "ESCPOS")
        // the service is bound on the main looper: a job sent before that is dropped (DevicePrinter.sendData)
        assertTrue(harness.until { device("device://", "mIPrinterService") != null })
        print(receipt)
        assertEquals(escPos, job())
    }

    @Test
    fun receiptOnASunmiPrinter() {
        DevicePrinters.sunmi(RuntimeEnvironment.getApplication()) { jobs.add(it) }
        startWith("sunmi://", "SUNMI")
        assertTrue(harness.until { device("sunmi://", "woyouService") != null })
        print(receipt)
        assertEquals(escPos, job())
    }
}
