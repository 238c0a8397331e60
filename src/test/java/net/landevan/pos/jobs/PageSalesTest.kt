package net.landevan.pos.jobs

import net.landevan.pos.PageShadowWebView
import net.landevan.pos.TestBackend.POS_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Start-up data and sales commands of window.LandeVan, sent as the page sends them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class PageSalesTest {
    private val h = startedApp()
    private val db get() = h.service.backgroundState.database

    @After
    fun tearDown() = h.stop()

    private fun ready() = h.activity.get().javaClass.getDeclaredField("isReady").apply { isAccessible = true }.get(h.activity.get()) as Boolean

    @Test
    fun statusInfoAndPricingLiftTheSplash() {
        assertNotNull(h.send("""{"cmd":"get_status"}""", "status"))
        assertTrue(h.send("""{"cmd":"get_info"}""", "info")!!.contains("\"receipt_number\""))
        assertFalse(ready())
        assertTrue(h.send("""{"cmd":"get_parameters","type":"PRICING"}""", "parameters")!!.contains("Kahvila"))
        assertTrue(h.until { ready() })
    }

    @Test
    fun fetchRedownloadsParameters() {
        val before = h.backend.requests().size
        h.page!!.Send("""{"cmd":"get_parameters","type":"FETCH"}""")
        assertTrue(h.until { PageShadowWebView.posted.any { it.contains("notification") && it.contains("\"complete\"") } })
        val seen = h.backend.requests().drop(before)
        assertTrue(seen.toString(), seen.contains("GET /api/pos/pricing/$POS_ID 200") && seen.contains("GET /api/pos/customers/$POS_ID 200"))
        // the services are rebuilt from them (the POS server among them), then the page reloads
        assertTrue(h.until { shadowOf(h.webView!!).reloadInvocations == 1 })
    }

    @Test
    fun saleIsStoredWithItsStatisticsAndSent() {
        val number = h.send("""{"cmd":"receipt_number","type":"SALES"}""", "receipt_number")!!
        val n = Regex("\"receiptNumber\":(\\d+)").find(number)!!.groupValues[1].toLong()
        val reply = h.send(trSave("tr_save_sync", "SALES", n, 250, SALES), "tr_save_sync")!!
        assertTrue(reply, reply.contains("\"receiptNumber\":$n") && reply.contains("\"result\":true"))
        for (t in listOf("Receipt", "TenderSales", "DptSales", "PluSales", "TaxSales", "Orders"))
            assertEquals(t, 1, db.getCount("SELECT count(*) FROM $t WHERE ${if (t == "Orders") "ReceiptNum" else if (t == "Receipt") "Number" else "ReceiptNumber"} = $n"))
        assertTrue(h.until { h.backend.receipts(POS_ID).size == 1 })
        assertTrue(h.until { db.countUntransmitted() == 0L })
        assertTrue(h.backend.receipts(POS_ID)[0].contains("\"receiptNumber\":$n"))
        assertTrue(h.send("""{"cmd":"tr_fetch","number":$n,"context":"c"}""", "tr_fetch")!!.contains("Kahvi"))
    }

    @Test
    fun dayOpenCashierLoginListLogoutClose() {
        assertNotNull(h.send(trSave("tr_save", "OPEN_DAY", 1), "info"))
        assertEquals(1, db.getCount("SELECT count(*) FROM BusinessDay WHERE Guid = ? AND CloseTime IS NULL", DAY))
        assertTrue(h.send(trSave("tr_save", "CASHIER_LOGIN", 2), "info")!!.contains("e35f6a7b"))
        assertEquals(1, db.getCount("SELECT count(*) FROM CashierLogging WHERE Logout IS NULL"))
        assertTrue(h.send("""{"cmd":"tr_list"}""", "tr_list")!!.contains("CASHIER_LOGIN"))
        h.send(trSave("tr_save", "CASHIER_LOGOUT", 3), "info")
        assertEquals(0, db.getCount("SELECT count(*) FROM CashierLogging WHERE Logout IS NULL"))
        h.send(trSave("tr_save", "CLOSE_DAY", 4), "info")
        assertEquals(0, db.getCount("SELECT count(*) FROM BusinessDay WHERE CloseTime IS NULL"))
        assertTrue(h.until { h.backend.receipts(POS_ID).size == 4 })
    }

    @Test
    fun parkAndFetchParked() {
        val parked = h.send("""{"cmd":"park_receipt","timestamp":"$TIME","cashier":"Anna","receipt":"{\"lines\":[\"Kahvi\"]}"}""", "info")!!
        val id = Regex("\"parked_receipts\":\\[\\{\"Number\":(\\d+)").find(parked)!!.groupValues[1]
        assertTrue(h.send("""{"cmd":"fetch_parked","number":$id}""", "parked_receipt")!!.contains("Kahvi"))
        assertEquals(0, db.getCount("SELECT count(*) FROM ReceiptStore"))
    }

    @Test
    fun unknownCommandIsOnlyLoggedAndMalformedMessageNotifies() {
        val before = PageShadowWebView.posted.size
        h.page!!.Send("""{"cmd":"no_such_cmd"}""")
        assertTrue(h.until { ShadowLog.getLogs().any { it.msg.contains("command not found no_such_cmd") } })
        assertEquals(before, PageShadowWebView.posted.size)
        // a field of the wrong type: an error notification, then the short form still answers
        assertNotNull(h.send("""{"cmd":"get_info","number":"x"}""", "info"))
        assertTrue(PageShadowWebView.posted.any { it.contains("notification") && it.contains("Error parsing HWMessage") })
    }
}
