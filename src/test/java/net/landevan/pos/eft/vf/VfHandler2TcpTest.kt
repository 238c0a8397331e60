package net.landevan.pos.eft.vf

import net.landevan.pos.common.data.PaymentPhase
import net.landevan.pos.common.eft.EftFactory
import net.landevan.pos.common.eft.Events
import net.landevan.pos.common.eft.contextOnlyState
import net.landevan.pos.common.eft.payment
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.stubs.verifone.VerifoneTerminal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VfHandler2TcpTest {
    private val events = Events()
    private lateinit var eft: IPaymentPeripheral
    private lateinit var terminal: VerifoneTerminal

    /** The POS listens on 5000 (VerifoneTcp); the terminal stand-in connects to it. */
    private fun connect(outcome: VerifoneTerminal.Outcome = VerifoneTerminal.Outcome.APPROVE) {
        eft = EftFactory.create(contextOnlyState(), "VerifoneTcp", "")
        eft.setListener(events)
        eft.start()
        terminal = VerifoneTerminal.connect("127.0.0.1", 5000)
        terminal.outcome = outcome
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    @After
    fun tearDown() {
        if (::terminal.isInitialized) terminal.close()
        if (::eft.isInitialized) eft.stop()
    }

    @Test
    fun paymentGoesThroughItsPhasesAndIsCancelledByTerminalTransactionId() {
        connect()
        waitFor("terminal info") { eft.status().features == "EMV,CLESS,PIN,ECRRECEIPT" }
        assertEquals("VX520 ECR 2.4.1", eft.status().software)
        assertEquals("true", eft.status().connected)
        assertEquals("VERFIFONE TCP", eft.status().type)

        assertTrue(eft.payment(payment(6400)))
        val paid = events.complete()
        assertTrue(paid.isAccepted())
        assertEquals(6400L, paid.amount)
        assertEquals(17, paid.terminalTransId!!.length)
        assertTrue(paid.customerReceipt!!.contains("SUMMA EUR 64,00"))
        assertTrue(paid.controlReceipt!!.contains("MYYJÄN KAPPALE"))
        val phases = events.progress.map { it.first }
        for (p in listOf(PaymentPhase.WaitingForCardInsertion, PaymentPhase.CardHolderVerification,
                PaymentPhase.Authorization, PaymentPhase.WaitingForCardRemoval, PaymentPhase.Complete)) assertTrue("$p in $phases", p in phases)

        assertTrue(eft.cancellation(payment(6400, "2").apply { originalTransactionId = paid.terminalTransId }))
        val cancelled = events.complete()
        assertTrue(cancelled.isAccepted())
        assertTrue(cancelled.customerReceipt!!.contains("PERUUTUS"))
        assertTrue(terminal.journal.getValue(paid.terminalTransId!!).reversed)

        eft.cancellation(payment(6400, "2").apply { originalTransactionId = paid.terminalTransId })
        assertEquals("HYVITYS EI SALLITTU", events.complete().description)
    }

    @Test
    fun refundAdminAndPrintingThroughTheTerminal() {
        connect()
        waitFor("terminal info") { eft.status().features != "" }
        eft.refund(payment(1500, "4"))
        val refunded = events.complete()
        assertTrue(refunded.isAccepted())
        assertTrue(refunded.customerReceipt!!.contains("PALAUTUS"))
        assertEquals('3', terminal.journal.getValue(refunded.terminalTransId!!).type)

        eft.administration("END_OF_DAY", payment(0))
        events.complete()
        waitFor("s10") { "s10" in terminal.received }

        eft.printBytes("KUITTI 12\n".toByteArray(Charsets.ISO_8859_1))
        assertEquals("KUITTI 12\n", terminal.printed.poll(10, java.util.concurrent.TimeUnit.SECONDS))
    }

    @Test
    fun declinedCardThenAbortedPayment() {
        connect(VerifoneTerminal.Outcome.DECLINE)
        waitFor("terminal info") { eft.status().features != "" }
        eft.payment(payment(2500))
        val declined = events.complete()
        assertFalse(declined.isAccepted())
        assertEquals("0116 Ei myyntilupaa", declined.description)

        terminal.outcome = VerifoneTerminal.Outcome.APPROVE
        terminal.stepMs = 3000
        events.progress.clear()
        eft.payment(payment(7000))
        waitFor("card wait") { events.progress.any { it.second == "Lue Kortti" } }
        eft.abort()
        val aborted = events.complete()
        assertFalse(aborted.isAccepted())
        assertEquals("KESKEYTETTY", aborted.description)
    }

    @Test
    fun pinBypassQuestionIsAnsweredByAccept() {
        connect(VerifoneTerminal.Outcome.QUESTION)
        waitFor("terminal info") { eft.status().features != "" }
        eft.payment(payment(3000))
        assertEquals("Sallitaanko PIN-ohitus?", events.question())
        eft.accept("")
        val paid = events.complete()
        assertTrue(paid.isAccepted())
        assertEquals("signature", paid.cvm)
    }

    @Test
    fun aTerminalThatDoesNotAnswerGivesTheErrorResponse() {
        connect(VerifoneTerminal.Outcome.SILENT)
        waitFor("connection") { eft.status().connected == "true" }
        eft.payment(payment(1000))
        val failed = events.complete()
        assertFalse(failed.isAccepted())
        assertEquals("EI YHTEYTTÄ MAKSUPÄÄTTEESEEN", failed.description)
        assertTrue(events.progress.any { it.first == PaymentPhase.Error })
    }
}
