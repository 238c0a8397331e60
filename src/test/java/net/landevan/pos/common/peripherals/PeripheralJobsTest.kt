package net.landevan.pos.common.peripherals

import android.content.DialogInterface
import android.view.View
import com.google.gson.Gson
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.common.platform.Pty
import net.landevan.pos.stubs.printer.NetworkPrinter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The page's printer, drawer, status, display, scale and betting jobs against device stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class PeripheralJobsTest {
    private val harness = AppHarness()
    private val closing = mutableListOf<AutoCloseable>()

    @After
    fun tearDown() {
        harness.stop()
        closing.forEach { it.close() }
        // printers outlive the service (as in a device's process): the next test class starts without them
        PeripheralManager.javaClass.getDeclaredMethod("stopPrinters").apply { isAccessible = true }.invoke(PeripheralManager)
    }

    private fun <T : AutoCloseable> use(c: T) = c.also { closing += it }

    private fun s(bytes: ByteArray) = String(bytes, Charsets.ISO_8859_1)

    private fun send(vararg fields: Pair<String, Any>) = harness.page!!.Send(Gson().toJson(mapOf(*fields)))

    private fun print(printer: String, data: String) = send("cmd" to "print_receipt", "printer" to printer, "data" to data)

    private fun posted(text: String) = harness.until { PageShadowWebView.posted.any { it.contains(text) } }

    /** Starts the POS with these posagent settings (null drops the key) and its page, as a device starts. */
    private fun startWith(vararg agent: Pair<String, String?>, logo: Boolean = false) {
        harness.patchPos(agent.associate { (k, v) -> "postype.data.posagent.$k" to v })
        if (logo) harness.patchPos(mapOf("images.0.type" to "RECEIPT_LOGO0"))
        harness.startActivated()
        harness.service.reconfigure()   // peripherals are process-wide: rebuilt from these settings
    }

    // ESC a 1, ESC E 1 .. ESC E 0, LF, ESC t 16 (WPC1252), LF, GS V 1 (partial cut)
    private val receipt = "<CENTER><BOLD>Kahvi</EMPH><LF><CP1252>Ä 2,50<LF><PARTIALCUT>"
    private val escPos = "\u001ba\u0001\u001bE\u0001Kahvi\u001bE\u0000\n\u001bt\u0010Ä 2,50\n\u001dV\u0001"

    @Test
    fun receiptsReachTheMainAndKitchenPrinters() {
        val tcp = use(NetworkPrinter())
        val star = use(Pty())
        val brother = use(Pty())
        startWith("PrinterName" to "tcp://127.0.0.1", "PrinterType" to "ESCPOS",
            "KitchenPrinterName" to "com://${star.name}:9600", "KitchenPrinterType" to "STAR",
            "KitchenPrinterName2" to "com://${brother.name}:9600", "KitchenPrinterType2" to "BROTHER_GFX")

        print("", receipt)
        assertEquals(escPos, tcp.job())
        // CODE128 of 8 characters: GS k 73, its length 10 (a line feed's byte), then {B and the data
        print("", "<BARCODE 12345678><LF>")
        assertEquals("\u001Dh\u0050\u001Dw\u0002\u001DH\u0002\u001Dk\u0049\n{B12345678\n", tcp.job())

        print("KITCHEN1", receipt)
        // Star line mode: ESC GS a 1, ESC E .. ESC F, ESC GS t 32 (code page 1252), ESC d 3 (partial cut)
        val starBytes = "\u001b\u001da\u0001\u001bEKahvi\u001bF\n\u001b\u001dt\u0020Ä 2,50\n\u001bd\u0003"
        assertEquals(starBytes, s(star.receive(starBytes.length, 10_000)))

        print("KITCHEN_PRINT2", "<CENTER 0,0,720,40>Tilaus 12<LF>")       // a graphics receipt: text in a 720x40 box
        // Brother QL raster: invalidate, ESC @, ESC i a 1 (raster mode), ..., 0x1A (print and eject)
        val job = s(brother.receive(1_000_000, 8_000))
        assertTrue(job.startsWith("\u0000".repeat(400) + "\u001b@\u001bia\u0001"))
        assertTrue(job.endsWith("\u001a"))

        // both kitchen printers taken out of the settings and fetched again: kitchen jobs go to the main printer
        harness.patchPos(mapOf("postype.data.posagent.KitchenPrinterName" to null, "postype.data.posagent.KitchenPrinterName2" to null))
        send("cmd" to "get_parameters", "type" to "FETCH")
        val printers = PeripheralManager.javaClass.getDeclaredField("printerList").apply { isAccessible = true }.get(PeripheralManager) as Map<*, *>
        assertTrue(harness.until { synchronized(PeripheralManager) { printers.keys == setOf("tcp://127.0.0.1") } })
        print("KITCHEN_PRINT2", receipt)
        assertEquals(escPos, tcp.job())
    }

    @Test
    fun serialPrinterTakesKitchenJobsOpensTheDrawerAndReportsItsStatus() {
        val epson = use(Pty())
        startWith("PrinterName" to "com://${epson.name}:9600", "PrinterType" to "EPSON",
            "KitchenPrinterName" to null, "KitchenPrinterName2" to null, "KitchenPrinterName3" to null, logo = true)

        print("KITCHEN1", receipt)                                  // no kitchen printer: the main one prints
        assertEquals(escPos, s(epson.receive(escPos.length, 10_000)))

        send("cmd" to "drawer1")                                    // ESC p 0: a pulse on drawer pin 2
        assertEquals("\u001bp\u0000\u0019\u0064", s(epson.receive(5, 10_000)))

        send("cmd" to "pos_config", "type" to "printer_logo")       // FS q 1: one NV image, then a test print of it
        val logo = s(epson.receive(1_000_000, 5_000))
        assertTrue(logo.startsWith("\u001cq\u0001"))
        assertTrue(logo.endsWith("\u001ba\u0001*** Tallennettu LOGO0 ***\n\n\u001cp\u0001\u0000\n\u001bd\u0005\u001dV\u0001"))

        // ASB blocks from the printer: offline (bit 3), then online with the paper roll out
        epson.send(byteArrayOf(0x18, 0, 0, 0))
        assertTrue(posted("Yhteys katkesi"))
        assertTrue(harness.send("""{"cmd":"get_status"}""", "status")!!.contains("\"online\":false"))
        epson.send(byteArrayOf(0x10, 0, 0x0F, 0))
        assertTrue(posted("Paperirulla puuttuu"))
        val status = harness.send("""{"cmd":"get_status"}""", "status")!!
        assertTrue(status, status.contains("\"online\":true") && status.contains("\"paperAbsent\":true"))
    }

    @Test
    fun aPrinterThatIsDownAsksToRetry() {
        startWith("PrinterName" to "tcp://127.0.0.1", "PrinterType" to "ESCPOS")
        print("", receipt)
        assertTrue(harness.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Keittiökirjoitin", shadowOf(dialog).title)

        val tcp = use(NetworkPrinter())                          // the printer is back: retry prints
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        harness.until(500) { false }
        assertEquals(escPos, tcp.job())

        tcp.close()                                              // down again: the user gives up
        print("", receipt)
        assertTrue(harness.until { ShadowAlertDialog.getLatestAlertDialog().let { it !== dialog && it.isShowing } })
        val giveUp = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.VISIBLE to "Ei", giveUp.visibility to giveUp.text.toString())
        giveUp.performClick()
        harness.until(500) { false }
        val back = use(NetworkPrinter())                         // the printer is free for the next job
        print("", receipt)
        assertEquals(escPos, back.job())
    }

    @Test
    fun textDisplayScaleAndBettingTerminalOnSerialPorts() {
        val cdu = use(Pty())
        val scale = use(Pty())
        val betting = use(Pty())
        startWith("CustomerDisplayType" to "TEXT", "CustomerDisplayName" to cdu.name,
            "ScaleType" to "SCALE", "ScalePort" to scale.name, "BettingType" to "TERMINAL", "BettingPort" to betting.name)
        val frame = "\u001bt\u0010\u000c"                           // FONT_SET, CLR
        cdu.receive(1_000_000, 1_500)                               // what the start wrote

        send("cmd" to "pos_close")
        assertEquals(frame + "      SULJETTU      ", s(cdu.receive(24)))
        send("cmd" to "pos_open")
        assertEquals(frame + "     TERVETULOA     ", s(cdu.receive(24)))
        send("cmd" to "customer_display", "operation" to "sell", "total" to 500,
            "line" to mapOf("productName" to "Kahvi", "qty" to 2, "price" to 250))
        assertEquals(frame + "Kahvi" + " ".repeat(10) + " 5,00" + " ".repeat(15) + " 5,00", s(cdu.receive(44)))
        send("cmd" to "customer_display", "operation" to "subtotal", "leftToPay" to 500)
        assertEquals(frame + "MAKSETTAVAA" + "     5,00", s(cdu.receive(24)))
        send("cmd" to "customer_display", "operation" to "pay", "leftToPay" to -100,
            "tenderLine" to """{"tenderName":"Käteinen","total":600}""")
        assertEquals(frame + "Käteinen" + " ".repeat(7) + " 6,00" + "TAKAISIN" + " ".repeat(7) + " 1,00", s(cdu.receive(44)))
        send("cmd" to "receipt_close")
        assertEquals(frame + "       KIITOS       ", s(cdu.receive(24, 5_000)))

        scale.send("  1,234 kg\r\n  1,234 kg\r\n")                 // a weight counts once it came twice
        betting.send("TICKET 42\r\n")
        harness.until(300) { false }
        assertTrue(harness.send("""{"cmd":"read_weight"}""", "weight")!!.contains("\"data\":\"1,234 kg\""))
        assertTrue(harness.send("""{"cmd":"read_betting"}""", "betting")!!.contains("\"data\":\"TICKET 42\""))
    }
}
