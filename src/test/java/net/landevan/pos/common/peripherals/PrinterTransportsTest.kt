package net.landevan.pos.common.peripherals

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mazenrashed.printooth.utilities.Printing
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
import org.robolectric.annotation.Config

/** print_receipt on the transports without a socket or a pty: Bluetooth (printooth). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class PrinterTransportsTest {
    private val harness = AppHarness()

    @After
    fun tearDown() {
        harness.stop()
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
}
