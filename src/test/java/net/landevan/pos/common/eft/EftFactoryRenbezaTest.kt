package net.landevan.pos.common.eft

import io.renbeza.client.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EftFactoryRenbezaTest {
    private val state = contextOnlyState()
    private val events = Events()

    @Before
    fun reset() = StandInApp.reset()

    @Test
    fun dummyFromTheManifestRefusesEveryPayment() {
        val eft = EftFactory.create(state, "Dummy", null)
        assertTrue(eft is DummyEft)
        assertFalse(eft.payment(payment(1000)))
        assertFalse(eft.refund(payment(1000)))
        assertEquals("DUMMY", eft.status().type)
    }

    @Test(expected = Exception::class)
    fun aModeNoHandlerServesIsNotBuilt() {
        EftFactory.create(state, "Baxi", "")
    }

    @Test
    fun renbezaPaymentRefundAndCancelByArchiveIdReachTheApp() {
        val eft = EftFactory.create(state, "Renbeza", "integratorId=I1;integratorSecret=S1;sandbox=true;currency=EUR")
        eft.setListener(events)
        eft.start()
        assertEquals("APPSWITCH", eft.status().connection)

        assertTrue(eft.payment(payment(1250)))
        val paid = events.complete()
        assertTrue(paid.isAccepted())
        val done = StandInApp.done.getValue(paid.archiveId!!)
        assertEquals(1250L, done.transaction.amount.minor)
        assertEquals(StandInApp.Kind.PAYMENT, done.kind)
        assertTrue(paid.customerReceipt!!.contains("12.50 EUR"))

        assertTrue(eft.refund(payment(400)))
        val refunded = events.complete()
        assertTrue(refunded.isAccepted())
        assertEquals(StandInApp.Kind.REFUND, StandInApp.done.getValue(refunded.archiveId!!).kind)
        assertEquals(400L, StandInApp.done.getValue(refunded.archiveId!!).transaction.amount.minor)

        // the cancel names the payment, not the last transaction (the refund)
        assertTrue(eft.cancellation(payment(1250).apply { archiveId = paid.archiveId }))
        val cancelled = events.complete()
        assertTrue(cancelled.isAccepted())
        assertEquals(cancelled.archiveId, done.cancelledBy)
        assertEquals(null, StandInApp.done.getValue(refunded.archiveId!!).cancelledBy)

        eft.cancellation(payment(1250).apply { archiveId = paid.archiveId })
        val again = events.complete()
        assertFalse(again.isAccepted())
        assertEquals("Transaction already cancelled", again.description)
    }

    @Test
    fun renbezaDeclinedCardAndAdminLaunch() {
        val eft = EftFactory.create(state, "renbeza", "")
        eft.setListener(events)
        eft.start()
        eft.administration("LAUNCH", payment(0))
        assertEquals("ACCEPTED", events.complete().outcome)

        StandInApp.approve = false
        eft.payment(payment(999))
        val declined = events.complete()
        assertFalse(declined.isAccepted())
        assertEquals("Hylätty", declined.description)
        assertNotNull(events.progress.find { it.second == "Hylätty" })
        assertTrue(StandInApp.done.isEmpty())
    }
}
