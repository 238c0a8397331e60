package net.landevan.pos.runtime

import com.google.gson.JsonObject
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class PosLibConnectorTest {
    private val harness = AppHarness()

    @After
    fun tearDown() = harness.stop()

    @Test
    fun engineSavesATransactionThroughTheConnector() {
        harness.startActivated()
        val state = harness.service.backgroundState
        assertTrue(harness.until { state.posServices != null })
        PosLibConnector.initialize(state)

        val receipt = """{"receiptNumber":7,"id":"r7"}"""
        val cmd = JsonObject().apply {
            addProperty("cmd", "save_transaction"); addProperty("data", receipt); addProperty("receipt_type", "SALES")
            addProperty("total", 1250); addProperty("created", "2024-05-02T10:00:00.000Z")
            addProperty("cashier", "c1"); addProperty("business_day", "bd1")
        }
        assertEquals("""{"cmd":"save_transaction","result":"OK!"}""", PosLibConnector.process(cmd.toString()))
        val saved = state.database.getTransaction(7)
        assertEquals(listOf<Any?>("SALES", 1250L, "c1", "bd1", receipt),
            listOf(saved.type, saved.total, saved.cashier, saved.businessDayGuid, saved.json))
    }
}
