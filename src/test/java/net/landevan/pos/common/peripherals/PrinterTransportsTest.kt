package net.landevan.pos.common.peripherals

import com.google.gson.Gson
import com.google.gson.JsonParser
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.content.ComponentName
import android.content.Intent
import com.mazenrashed.printooth.utilities.Printing
import com.prints.printerservice.IPrinterCallback
import com.prints.printerservice.IPrinterService
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.TestBackend
import net.landevan.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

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
        val dir = BackendServer::class.java.getDeclaredField("dataDir").apply { isAccessible = true }.get(harness.backend) as Path
        val file = dir.resolve("pos/${TestBackend.POS_ID}/pricing.json").toFile()
        val json = JsonParser.parseString(file.readText()).asJsonObject
        val posagent = json.getAsJsonObject("pos").getAsJsonObject("postype").getAsJsonObject("data").getAsJsonObject("posagent")
        posagent.addProperty("PrinterName", name)
        posagent.addProperty("PrinterType", type)
        file.writeText(json.toString())
        harness.startService()
        assertTrue(harness.until { harness.service.started.get() })
        harness.activate()
        harness.launch()
        assertTrue(harness.until { harness.page != null })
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

    @Test
    fun receiptOnABluetoothPrinter() {
        val out = ByteArrayOutputStream()
        var address = ""
        Printing.connector = Printing.Connector { address = it; out }
        Printing.sent.clear()
        startWith("bt://00:11:22:aa:bb:cc", "ESCPOS")
        print(receipt)
        assertTrue(harness.until { Printing.sent.isNotEmpty() })
        assertEquals("00:11:22:AA:BB:CC", address)
        assertEquals(escPos, String(out.toByteArray(), Charsets.ISO_8859_1))
    }

    @Test
    fun receiptOnAUsbPrinter() {
        val itf = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)
        itf.setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val config = UsbConfiguration(1, "c", 0, 50).apply { setInterfaces(arrayOf(itf)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x04b8, 0x0202, 0, 0, 0, "m", "p", "1.0",
            arrayOf(config), "", false, false, false, false, false)
            .build(object : android.hardware.usb.IUsbSerialReader.Stub() { override fun getSerial(pkg: String?) = "1" })
        val usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        startWith("usb://", "ESCPOS")
        print(receipt)
        val conn = device("usb://", "connection") as UsbDeviceConnection
        val bytes = ByteArray(escPos.length)
        shadowOf(conn).readOutgoingData(bytes)
        assertEquals(escPos, String(bytes, Charsets.ISO_8859_1))
    }

    @Test
    fun receiptOnTheDevicesPrinterService() {
        val jobs = java.util.concurrent.LinkedBlockingQueue<ByteArray>()
        val service = object : IPrinterService.Stub() {
            override fun sendPackageData(data: ByteArray) { jobs.add(data) }
            override fun sendRAWData(data: ByteArray, callback: IPrinterCallback?) { jobs.add(data) }
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent(IPrinterService.DESCRIPTOR).setPackage("com.prints.printerservice"),
            ComponentName("com.prints.printerservice", "PrinterService"), service)
        startWith("device://", "ESCPOS")
        // the service is bound on the main looper: a job sent before that is dropped (DevicePrinter.sendData)
        assertTrue(harness.until { device("device://", "mIPrinterService") != null })
        print(receipt)
        assertTrue(harness.until { jobs.isNotEmpty() })
        assertEquals(escPos, String(jobs.poll()!!, Charsets.ISO_8859_1))
    }

    @Test
    fun receiptOnASunmiPrinter() {
        val jobs = java.util.concurrent.LinkedBlockingQueue<ByteArray>()
        val service = object : IWoyouService.Stub() {
            override fun sendRAWData(data: ByteArray, callback: ICallback?) { jobs.add(data); callback?.onRunResult(true) }
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent(IWoyouService.DESCRIPTOR).setPackage("woyou.aidlservice.jiuiv5"),
            ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"), service)
        startWith("sunmi://", "SUNMI")
        assertTrue(harness.until { device("sunmi://", "woyouService") != null })
        print(receipt)
        assertTrue(harness.until { jobs.isNotEmpty() })
        assertEquals(escPos, String(jobs.poll()!!, Charsets.ISO_8859_1))
    }
}
