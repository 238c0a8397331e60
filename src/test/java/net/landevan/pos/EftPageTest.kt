package net.landevan.pos

import net.landevan.pos.common.platform.Pty
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.stubs.verifone.VerifoneTerminal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** EFT jobs started from the page's commands, with the POS configured for each mode. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class EftPageTest {
    private val harness = AppHarness()
    private val terminals = mutableListOf<VerifoneTerminal>()
    private var pty: Pty? = null

    @Before
    fun clean() = resetEft()

    @After
    fun tearDown() {
        resetEft()
        terminals.forEach { it.close() }
        pty?.close()
        harness.stop()
    }

    /** PeripheralManager (an object) outlives the service as in a device's process: its EFT (port 5000) is stopped. */
    private fun resetEft() {
        PeripheralManager.getPayment("")?.stop()
    }

    /** Starts the app with the sample pricing's posagent EFTMode and pos.data.eft set. */
    private fun start(mode: String, eft: String): IPaymentPeripheral {
        harness.patchPos(mapOf("postype.data.posagent.EFTMode" to mode, "data.eft" to eft))
        harness.startActivated()
        assertTrue(harness.until { PeripheralManager.getPayment("") != null })
        return PeripheralManager.getPayment("")!!
    }

    private fun eft(type: Int, amount: Long, extra: String = "") =
        """{"cmd":"eft","transaction_type":$type,"amount":$amount,"cashback":0,"tender_id":"card","cashier":"1"$extra}"""

    private fun response(json: String?): JsonObject = JsonParser.parseString(json!!).asJsonObject.getAsJsonObject("eftResponse")

    private fun posted(ev: String) = PageShadowWebView.posted.filter { it.contains("\"ev\":\"$ev\"") }

    /** the terminal is ready once the POS has read its features (s99), the last of the link's start */
    private fun ready(t: VerifoneTerminal) = t.also { terminals.add(it); assertTrue(harness.until(30_000) { it.sent.any { s -> s.startsWith("S99") } }) }

    private fun connectTcp() = ready(VerifoneTerminal.connect("127.0.0.1", 5000))

    @Test
    fun verifoneTcpPaymentPhasesQuestionAndAbort() {
        harness.patchPos(mapOf("postype.data.posagent.PrinterName" to "vf://", "postype.data.posagent.PrinterType" to "VF"))
        start("VerifoneTcp", "")
        val terminal = connectTcp()
        val paid = response(harness.send(eft(0, 6400), "eft_response"))
        assertTrue(paid.get("accepted").asBoolean)
        assertEquals(6400L, paid.get("amount").asLong)
        assertEquals(17, paid.get("terminal_trans_id").asString.length)
        val states = posted("eft_state").joinToString()
        for (p in listOf("WaitingForCardInsertion", "CardHolderVerification", "Complete")) assertTrue(p, states.contains("\"state\":\"$p\""))
        // a negative amount from the page is a refund
        val refunded = response(harness.send(eft(4, -1500), "eft_response"))
        assertEquals('3', terminal.journal.getValue(refunded.get("terminal_trans_id").asString).type)
        // a receipt on the terminal's own printer, its size tags taken out
        harness.page!!.Send("""{"cmd":"print_receipt","printer":"","data":"<DOUBLEWIDTH><DOUBLEHEIGHT>Kahvi<LF>"}""")
        assertTrue(harness.until { terminal.printed.any { it.contains("Kahvi") } })
        assertFalse(terminal.printed.first { it.contains("Kahvi") }.contains("<DOUBLE"))

        terminal.outcome = VerifoneTerminal.Outcome.QUESTION
        assertTrue(harness.send(eft(0, 3000), "eft_question")!!.contains("PIN-ohitus"))
        val accepted = response(harness.send("""{"cmd":"eft_accept","data":""}""", "eft_response"))
        assertTrue(accepted.get("accepted").asBoolean)
        assertEquals("signature", accepted.get("cvm").asString)

        terminal.outcome = VerifoneTerminal.Outcome.APPROVE
        terminal.stepMs = 3000
        assertNotNull(harness.send(eft(0, 7000), "eft_state"))
        val aborted = response(harness.send("""{"cmd":"eft_abort"}""", "eft_response"))
        assertFalse(aborted.get("accepted").asBoolean)
        assertEquals("KESKEYTETTY", aborted.get("description").asString)
    }

    @Test
    fun verifoneTcpStopStartRestartFromThePage() {
        val vf = start("VerifoneTcp", "")
        connectTcp()
        harness.page!!.Send("""{"cmd":"eft_set_state","data":"stop"}""")
        assertTrue(harness.until { vf.status().connected == "false" })
        harness.page!!.Send("""{"cmd":"eft_set_state","data":"start"}""")
        connectTcp()
        assertTrue(response(harness.send(eft(0, 2000), "eft_response")).get("accepted").asBoolean)

        assertTrue(harness.send("""{"cmd":"eft_set_state","data":"restart"}""", "notification", 30_000)!!.contains("Käynnistetty uudelleen"))
        connectTcp()
        assertTrue(response(harness.send(eft(0, 2100), "eft_response")).get("accepted").asBoolean)
    }

    @Test
    fun verifoneSerialPayment() {
        // a pty pair: the POS opens the device side, the terminal works the other end
        val pair = Pty(raw = true).also { pty = it }
        val device = pair.name
        val terminal = VerifoneTerminal(pair.input, pair.output)
        start("Verifone", device)
        ready(terminal)
        val paid = response(harness.send(eft(0, 6400), "eft_response"))
        assertTrue(paid.get("accepted").asBoolean)
        assertEquals(6400L, paid.get("amount").asLong)
        assertTrue(paid.get("customer_receipt").asString.contains("SUMMA EUR 64,00"))

        // the page cancels it by the terminal's transaction id, which it sends as the archive id
        val id = paid.get("terminal_trans_id").asString
        val cancelled = response(harness.send(eft(2, 6400, ""","archive_id":"$id""""), "eft_response"))
        assertTrue(cancelled.get("accepted").asBoolean)
        assertTrue(terminal.journal.getValue(id).reversed)
    }

    @Test
    fun verifoneSerialPaymentAbortedWhileTheTerminalWaitsForTheCard() {
        val pair = Pty(raw = true).also { pty = it }
        val terminal = VerifoneTerminal(pair.input, pair.output).apply { waitForCard = true }
        start("Verifone", pair.name)
        ready(terminal)
        harness.page!!.Send(eft(0, 7000))
        assertTrue(harness.until { posted("eft_state").any { it.contains("WaitingForCardInsertion") } })
        val aborted = response(harness.send("""{"cmd":"eft_abort"}""", "eft_response"))
        assertFalse(aborted.get("accepted").asBoolean)
        assertEquals("KESKEYTETTY", aborted.get("description").asString)
    }
}
