package net.landevan.pos.jobs

import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.TestBackend.POS_ID
import net.landevan.pos.stubs.hub.HubStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Tables, orders, reports, POS control and data commands of window.LandeVan, sent as the page sends them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class PageTablesControlTest {
    private var hub: HubStandIn? = null
    private lateinit var h: AppHarness
    private val db get() = h.service.backgroundState.database

    @After
    fun tearDown() {
        h.stop()
        hub?.close()
    }

    private fun start() = startedApp().also { h = it }
    private fun locked() = db.queryWithResultList("SELECT Locked FROM Tables WHERE [Table] = 'T5'").single()["Locked"]
    private fun handled(cmd: String) = h.until { ShadowLog.getLogs().any { it.msg.startsWith("Message $cmd handled") } }

    @Test
    fun tableSaveListLockFetchUnlockClose() {
        start()
        val save = """{"cmd":"table_save","time":"$TIME","number":7,"table":"T5","cashier":"Anna","state":"open","json":"{\"lines\":1}"}"""
        assertTrue(h.send(save, "table_save")!!.contains("\"result\":true"))
        assertTrue(h.send("""{"cmd":"table_list","id":"l"}""", "table_list")!!.contains("\"Table\":\"T5\""))
        h.page!!.Send("""{"cmd":"table_lock","table":"T5","reason":"Anna - 1"}""")
        assertTrue(h.until { locked() == "Anna - 1" })
        assertTrue(h.send("""{"cmd":"table_fetch","table":"T5"}""", "table_fetch")!!.contains("Anna - 1"))
        // another cashier's save of a table locked by someone else is refused
        assertTrue(h.send(save.replace("\"json\"", "\"locked\":\"Ville - 2\",\"json\""), "table_save")!!.contains("\"result\":false"))
        h.page!!.Send("""{"cmd":"table_unlock","table":"T5"}""")
        assertTrue(h.until { locked() == null })
        h.page!!.Send("""{"cmd":"table_close","table":"T5"}""")
        assertTrue(h.until { db.getCount("SELECT count(*) FROM Tables") == 0 })
    }

    @Test
    fun orderClearAndReports() {
        start()
        h.send(trSave("tr_save", "OPEN_DAY", 1), "info")
        h.send(trSave("tr_save", "SALES", 2, 250, SALES), "info")
        assertEquals(1, db.getCount("SELECT count(*) FROM Orders WHERE OrderNum = 2"))
        assertNotNull(h.send("""{"cmd":"order_clear","order_num":2}""", "info"))
        assertEquals(0, db.getCount("SELECT count(*) FROM Orders"))
        val day = h.send("""{"cmd":"day_report"}""", "day_report")!!
        assertTrue(day, day.contains("\"tenderSales\":[{") && day.contains("Kahvi") && day.contains("\"openingCash\":100"))
        assertTrue(h.send("""{"cmd":"pos_report"}""", "pos_report")!!.contains("\"posList\":{\"$POS_ID\""))
    }

    @Test
    fun displayCommandsAreHandledAndShutdownQuits() {
        start()
        for (cmd in listOf("pos_open", "receipt_open", "receipt_close", "pos_close")) {
            h.page!!.Send("""{"cmd":"$cmd"}""")
            assertTrue(cmd, handled(cmd))
        }
        h.page!!.Send("""{"cmd":"pos_config","type":"shutdown"}""")
        assertTrue(h.until { h.activity.get().isFinishing })
    }

    @Test
    fun remoteSupportAppIsLaunched() {
        start()
        val support = android.content.ComponentName("com.teamviewer.quicksupport.market", "Main")
        shadowOf(h.app.packageManager).addActivityIfNotPresent(support)
        shadowOf(h.app.packageManager).addIntentFilterForActivity(support,
            android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) })
        h.page!!.Send("""{"cmd":"pos_config","type":"teamviewer"}""")
        assertTrue(h.until { shadowOf(h.app).nextStartedActivity?.component == support })
    }

    @Test
    fun posClearUploadsBacksUpClearsAndRestarts() {
        start()
        h.page!!.Send("""{"cmd":"pos_clear"}""")
        assertTrue(h.until(30_000) { PageShadowWebView.posted.any { it.contains("Tyhjennetty") } })
        assertNotNull(h.backend.backup(POS_ID, "mando_backup.db"))
        val downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
        assertTrue(downloads.listFiles()!!.any { it.name.startsWith("mandobackup_") && it.name.endsWith(".zip") })
        assertEquals(0, db.getCount("SELECT count(*) FROM Parameters"))
        assertTrue(h.until { h.activity.get().isFinishing })
    }

    @Test
    fun sqlQueryCustomerSearchAndJsonRequest() {
        start()
        assertTrue(h.send("""{"cmd":"sql_query","id":"q1","query":"SELECT Name FROM Counter"}""", "sql_query_result")!!.contains("ORDERS"))
        assertTrue(h.send("""{"cmd":"customer_search"}""", "customers")!!.contains("1001"))
        val url = h.backend.url() + "/api/pos/customers/$POS_ID"
        val got = h.send("""{"cmd":"json_request","url":"$url","action":"GET","headers":{"X-Test":"1"}}""", "json_request")!!
        assertTrue(got, got.contains("Matti"))
        // no answer yet: json_abort ends the request and the page gets data null
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val before = PageShadowWebView.posted.size
            h.page!!.Send("""{"cmd":"json_request","url":"http://127.0.0.1:${silent.localPort}/x","action":"GET","headers":{}}""")
            Thread.sleep(500)
            assertEquals(before, PageShadowWebView.posted.size)
            assertEquals("{\"ev\":\"json_request\"}", h.send("""{"cmd":"json_abort"}""", "json_request"))
        }
    }

    @Test
    fun mqSendGoesToTheHub() {
        hub = HubStandIn("primary")
        h = startedApp(mapOf("hub2_primary_addr" to hub!!.address))
        h.page!!.Send("""{"cmd":"mq_send","destination":"kitchen","data":"hello kitchen"}""")
        val deadline = System.currentTimeMillis() + 15_000
        var entry: Any? = null
        while (entry?.toString()?.contains("hello kitchen") != true && System.currentTimeMillis() < deadline)
            entry = hub!!.logs.poll(1, TimeUnit.SECONDS)
        assertTrue(entry.toString(), entry.toString().contains("hello kitchen") && entry.toString().contains("kitchen"))
    }
}
