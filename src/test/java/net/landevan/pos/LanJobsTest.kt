package net.landevan.pos

import android.app.AlertDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.lang.reflect.Proxy
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.Settings
import net.landevan.pos.common.data.PosData
import net.landevan.pos.common.data.PosDataPos
import net.landevan.pos.common.data.PosDataPosData
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.RemotePosDatabase
import net.landevan.poslib.RustPosDatabase
import net.landevan.stubs.kds.KdsServer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The LAN jobs with the app as a device runs it. Its peers are the app's own classes run as another
 * POS ("B") would: PosNetwork, or PosServer + PosServices over a RustPosDatabase for a master.
 * One JVM on loopback: the fixed port 8800 is held by one PosServer at a time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class LanJobsTest {
    private val harness = AppHarness()
    private val state get() = harness.service.backgroundState
    private val stops = ArrayList<() -> Unit>()
    private val ts = "2026-08-01T10:00:00.000Z"


    @After
    fun tearDown() {
        stops.forEach { it() }
        harness.stop()
    }

    /** Starts and activates the app with the sample pricing's pos object changed by patch. */
    private fun start(patch: (JsonObject) -> Unit = {}) {
        harness.startService()
        assertTrue(harness.until { harness.service.started.get() })
        TestBackend.createDatabase(state)
        Configuration.fetchConfiguration(TestBackend.CODE, state)
        val pricing = JsonParser.parseString(Settings.pricingAsString(state.database)).asJsonObject
        patch(pricing.getAsJsonObject("pos"))
        state.database.importParameters(pricing.toString().toByteArray())
        harness.service.reconfigure()
        harness.launch()
        assertTrue(harness.until { harness.page != null })
    }

    private fun <T> fake(type: Class<T>, answer: (String, List<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, m, args -> answer(m.name, args?.toList() ?: emptyList()) })

    /** A discovery message as POS `source` at 127.0.0.1 sends it (its own address in a run's netns). */
    private fun announce(source: String) {
        val msg = "{\"cmd\":\"discovery\",\"source\":\"$source\",\"address\":\"127.0.0.1\",\"port\":\"8800\",\"name\":\"Kassa $source\",\"type\":\"pos-test\",\"businessDay\":\"\",\"dayName\":\"\"}"
        DatagramSocket().use { it.send(DatagramPacket(msg.toByteArray(), msg.length, InetAddress.getLoopbackAddress(), 15000)) }
    }

    /** Self-service POS "B" of the shop, whose master is this app; it has found the app on the LAN. */
    private fun peer(): PosNetwork {
        val settings = Settings().apply {
            posId = "B"
            posData = PosData(pos = PosDataPos(id = "B", network_type = "selfservice", peers = arrayOf(TestBackend.POS_ID), data = PosDataPosData(network_host = TestBackend.POS_ID)))
        }
        val db = fake(IPosDatabase::class.java) { name, _ -> if (name == "getCashiers") arrayListOf("c9") else null }
        val peerState = fake(IState::class.java) { name, _ ->
            when (name) {
                "getContext" -> RuntimeEnvironment.getApplication()
                "getSettings" -> settings
                "getDatabase" -> db
                "getHttpClient" -> OkHttpClient()
                "posMessage" -> true
                else -> null
            }
        }
        val peer = PosNetwork(peerState).also { stops.add(it::stop) }
        peer.start()
        assertTrue(harness.until { announce(TestBackend.POS_ID); Thread.sleep(100); peer.getPeerList().isNotEmpty() })
        return peer
    }

    private fun tables() = harness.send("""{"cmd":"table_list","id":"t"}""", "table_list")!!

    @Test
    fun aPeerSavesLocksAndDeletesTablesAndSyncsCashiersDayAndReport() {
        start()
        val peer = peer()
        peer.updateTable(ts, 0, "5", "c9", "open", "{\"rows\":[]}")
        assertTrue(tables().contains("\"Table\":\"5\""))
        peer.lockTable("5", "Kassa B")
        assertTrue(tables().contains("\"Locked\":\"Kassa B\""))
        peer.unlockTable("5")
        assertFalse(tables().contains("Kassa B"))
        peer.deleteTable("5")
        assertFalse(tables().contains("\"Table\":\"5\""))
        assertFalse(peer.report().containsKey(TestBackend.POS_ID))  // no day open here: another business day
        peer.businessDay("open", ts, "bd-1", "{}")
        assertEquals("bd-1", state.database.businessDay?.guid)
        peer.syncCashiers()
        assertEquals(listOf("c9"), state.database.cashiers)
        assertEquals(1, state.database.getCount("SELECT count(*) FROM CashierLogging WHERE Login > 1000000000000"))  // milliseconds, as local logins
        val report = peer.report()
        assertTrue(report[TestBackend.POS_ID], report[TestBackend.POS_ID]!!.contains("\"day_report\""))
    }

    @Test
    fun selfServicePosTakesOrderNumbersFromTheMasterAndPostsItsSale() {
        start()
        val peer = peer()
        val n = peer.receiptNumber("ORDERS")
        assertEquals(n + 1, peer.receiptNumber("ORDERS"))
        val answer = peer.postTransaction("{\"receipt\":{\"receiptNumber\":3,\"orderNumber\":$n,\"timestamp\":\"$ts\"},\"orderData\":{\"rows\":[\"Burger\"]}}")
        assertTrue(answer, answer!!.contains("\"receiptNumber\":3"))
        val order = state.database.orders().single()
        assertEquals(n, order.OrderNum)
        assertTrue(order.Data.contains("Burger"))
    }

    @Test
    fun mobilePosWorksThroughTheMasterAndRetriesWhenItIsDown() {
        start { pos ->
            pos.addProperty("network_type", "mobile")
            pos.getAsJsonObject("data").addProperty("network_host", "B")
            pos.add("peers", JsonArray().apply { add("B") })
        }
        assertTrue(state.database is RemotePosDatabase)
        assertNotNull(harness.send("""{"cmd":"get_parameters","type":"PRICING"}""", "parameters"))
        // The master "B": PosServer + PosServices over its own database. It takes :8800 from this POS's own server.
        val masterDb = RustPosDatabase(File.createTempFile("master", ".sqlite3").path).apply { create() }
        masterDb.SaveOrder(7, 70, ts, "{}")
        val masterState = fake(IState::class.java) { name, _ ->
            when (name) {
                "getDatabase" -> masterDb
                "getSettings" -> Settings()
                "getPosServices" -> masterServices
                else -> null
            }
        }
        masterServices = PosServices(masterState)
        state.posServer!!.stop()
        var master = PosServer(masterState, 8800, Files.createTempDirectory("master").toFile()).apply { start() }
        stops.add { master.stop() }
        assertTrue(harness.until { announce("B"); Thread.sleep(100); state.master == "127.0.0.1" })

        val save = harness.send("""{"cmd":"table_save","time":"$ts","number":12,"table":"5","cashier":"c1","state":"open","json":"{}"}""", "table_save")
        assertTrue(save!!.contains("\"result\":true"))
        assertEquals("5", masterDb.allTables.single().table)
        assertEquals(12L, masterDb.allTables.single().order)
        assertNotNull(harness.send("""{"cmd":"order_clear","order_num":7}""", "info"))
        assertTrue(masterDb.orders().isEmpty())

        master.stop()
        // the dialog for this table_list (other work may have asked before, with the master away)
        val shown = ShadowDialog.getShownDialogs().size
        harness.page!!.Send("""{"cmd":"table_list","id":"t"}""")
        assertTrue(harness.until { ShadowDialog.getShownDialogs().size > shown })
        master = PosServer(masterState, 8800, Files.createTempDirectory("master").toFile()).apply { start() }
        val before = PageShadowWebView.posted.size
        (ShadowDialog.getShownDialogs().last() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(harness.until { PageShadowWebView.posted.drop(before).any { it.contains("\"ev\":\"table_list\"") && it.contains("\"Table\":\"5\"") } })
    }

    private var masterServices: PosServices? = null

    @Test
    fun kdsGetsThePageOrdersAndItsBumpClearsTheOrder() {
        val kds = KdsServer.start(0).also { k -> stops.add { k.shutdown() } }
        start { pos -> pos.getAsJsonObject("data").addProperty("kds_url", kds.url()) }
        state.database.SaveOrder(7, 70, ts, "{}")
        harness.page!!.Send("""{"cmd":"kds_send","data":"{\"order_id\":\"7\",\"items\":[{\"name\":\"Burger\"}]}"}""")
        // each Send runs on its own thread, as on a device: the page sends the removal later
        kds.awaitEvents(1, 10_000)
        harness.page!!.Send("""{"cmd":"kds_remove","order_num":7}""")
        val events = kds.awaitEvents(2, 10_000)
        assertEquals(listOf("order.created", "order.removed"), events.map { it.get("type").asString })
        assertTrue(events[0].toString().contains("Burger"))
        kds.bump("7")
        assertTrue(harness.until { state.database.orders().isEmpty() })
    }

    @Test
    fun orderScreensSeeTheOrdersAfterOrderClear() {
        start()
        state.database.SaveOrder(7, 70, ts, "{}")
        state.database.SaveOrder(8, 80, ts, "{}")
        val frames = LinkedBlockingQueue<String>()
        val ws = OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:8800/").build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { frames.add("open") }
            override fun onMessage(webSocket: WebSocket, text: String) { frames.add(text) }
        })
        stops.add { ws.cancel() }
        assertEquals("open", frames.poll(5, TimeUnit.SECONDS))
        harness.page!!.Send("""{"cmd":"order_clear","order_num":7}""")
        val frame = frames.poll(10, TimeUnit.SECONDS)!!
        assertTrue(frame, frame.contains("\"OrderNum\":8") && !frame.contains("\"OrderNum\":7"))
    }
}
