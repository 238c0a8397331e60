package net.landevan.pos.runtime

import android.app.AlarmManager
import com.google.gson.Gson
import com.google.protobuf.StringValue
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.TestBackend
import net.landevan.pos.common.module.Telemetry
import net.landevan.pos.hub2.proto.CommandData
import net.landevan.pos.hub2.proto.CommandResponse
import net.landevan.pos.stubs.hub.HubStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The service's own Mq, started by BackgroundService once the POS is configured, against the hub stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class MqTest {
    private val posId = TestBackend.POS_ID
    private val hub = HubStandIn("primary")
    private val backup = HubStandIn("backup")
    private val harness = AppHarness(mapOf("hub2_primary_addr" to hub.address, "hub2_backup_addr" to backup.address))
    private val mq get() = harness.service.backgroundState.mq!!

    @Before
    fun setUp() {
        harness.startActivated()
        assertTrue(harness.until { hub.deviceCount == 1 })
    }

    @After
    fun tearDown() {
        harness.stop()
        hub.close()
        backup.close()
    }

    private fun <T> LinkedBlockingQueue<T>.next(): T {
        assertTrue("nothing arrived", harness.until { peek() != null })
        return poll()
    }

    /** The next log line at the hub with this message (skipping others, e.g. logcat's absence under Robolectric). */
    private fun log(message: String) = generateSequence { hub.logs.next() }.first { it.message == message }

    /** The hub sends a command; its response. */
    private fun run(type: String, data: CommandData = CommandData.getDefaultInstance()): CommandResponse {
        val cmd = hub.command(type, data)
        assertEquals(1, hub.send(cmd))
        return hub.responses.next().also { assertEquals(cmd.commandId, it.commandId) }
    }
    private fun run(type: String, data: String) = run(type, CommandData.newBuilder().setData(data).build())

    /** The next message posted to the page (after `from`) holding all the texts. */
    private fun page(vararg texts: String, from: Int = 0): String? {
        var found: String? = null
        harness.until { found = PageShadowWebView.posted.drop(from).firstOrNull { m -> texts.all { m.contains(it) } }; found != null }
        return found
    }

    @Test
    fun registersAndTheLinkStateReachesThePage() {
        val reg = hub.registrations.next()
        assertEquals("pos-android-$posId", reg.deviceId)
        assertEquals("sample-hub-token-3f6b2a9e", reg.token)
        assertEquals("android", reg.attributesMap["platform"])
        assertTrue(mq.getStatus())
        assertEquals("primary", mq.getConnectedNode())

        val from = PageShadowWebView.posted.size
        hub.close()  // the link drops, then falls back to the backup hub
        assertNotNull(page("\"ev\":\"notification\"", "Yhteys Corvoon katkennut", from = from))
        assertNotNull(page("\"ev\":\"status\"", "\"mq_connected\":false", from = from))
        assertEquals("pos-android-$posId", backup.registrations.next().deviceId)
        assertNotNull(page("\"ev\":\"notification\"", "Yhteys Corvoon OK", from = from))
        assertNotNull(page("\"ev\":\"status\"", "\"mq_connected\":true", from = from))
        assertEquals("backup", mq.getConnectedNode())
    }

    @Test
    fun plainCommandsReachThePageAndTheHub() {
        assertTrue(run("ping").success)
        log("PONG")
        assertTrue(hub.telemetry.next().payload.contains("\"pos\":\"$posId\""))

        assertTrue(run("reloadgui").success)
        assertNotNull(page("\"ev\":\"reload\""))
        assertTrue(run("pos.show", "{\"a\":1}").success)
        assertNotNull(page("\"ev\":\"mq\"", "\"cmd\":\"pos.show\"", "\"data\":\"{\\\"a\\\":1}\""))
        // the payload's fields as JSON in its type, data empty
        assertTrue(run("pos.show", CommandData.newBuilder().setType("{\"data\":\"hei\"}").build()).success)
        assertNotNull(page("\"ev\":\"mq\"", "\"cmd\":\"pos.show\"", "\"data\":\"hei\""))

        val note = CommandData.newBuilder().setGuid("n1").setType("info").setTime("2030-01-01T00:00:00.000Z")
            .setExpires("2030-01-02T00:00:00.000Z").setHtml("<b>Hei</b>").build()
        assertTrue(run("notification_add", note).success)
        assertNotNull(page("\"ev\":\"info\"", "\"guid\":\"n1\""))
        val from = PageShadowWebView.posted.size
        assertTrue(run("notification_clear").success)
        assertNotNull(page("\"ev\":\"info\"", "\"notifications\":[]", from = from))
    }

    @Test
    fun uploadsAndTransmitReachTheBackEnd() {
        val db = harness.service.backgroundState.database
        db.saveTransaction("2030-01-01T00:00:00.000Z", 7, "SALES", "Anna", "{\"total\":100}", null, false, 100, 0)
        assertTrue(run("transmit").success)
        assertTrue(harness.backend.receipts(posId).single().contains("\"total\":100"))
        File(harness.app.getExternalFilesDir(null), "pos.log").writeText("a log line")
        assertTrue(run("upload_logs").success)
        assertEquals("a log line", harness.backend.backup(posId, "pos.log")!!.toFile().readText())
        assertTrue(run("upload_db").success)
        assertNotNull(harness.backend.backup(posId, "mando_backup.db"))
    }

    @Test
    fun opCommandsAnswerWithTheirJsonResult() {
        val info = run("op.info")
        assertTrue(info.success)
        assertTrue(StringValue.parseFrom(info.result.value).value.contains("\"ev\":\"info\""))
        val sql = run("op.sql/select", "select Type from Parameters")
        assertEquals("[{\"Type\":\"PRICING\"}]", StringValue.parseFrom(sql.result.value).value)
        val audit = log("op").fieldsMap
        assertEquals(listOf("op.info", posId), listOf(audit["cmd"], audit["pos_id"]))
    }

    @Test
    fun restoreOfAFileWithoutTheBackupInsideIsRefusedAndTheDatabaseStays() {
        assertTrue(run("op.db/backup").success)  // the raw database file, not an archive holding it
        assertFalse(run("op.db/restore", "mando_backup.db").success)
        val sql = run("op.sql/select", "select Type from Parameters")
        assertEquals("[{\"Type\":\"PRICING\"}]", StringValue.parseFrom(sql.result.value).value)
    }

    @Test
    fun upstreamAndUnknownCommands() {
        harness.page!!.Send("""{"cmd":"mq_send","destination":"kds","data":"order 5"}""")
        assertEquals("kds", log("order 5").fieldsMap["queue"])
        val state = harness.service.backgroundState  // the 300 s timer's telemetry step
        val t = Telemetry(state.settings, state.context)
        mq.sendTelemetry(Gson().toJson(t.getSystemInfo().also { t.getCachedAppInfo(it, state) }))
        assertTrue(hub.telemetry.next().payload.contains("\"pos\":\"$posId\""))

        val foo = run("foo")
        assertFalse(foo.success)
        assertEquals("unknown command: foo", foo.errorMessage)
        assertEquals("unknown op command: op.nosuch", run("op.nosuch").errorMessage)
    }

    @Test
    fun screenshotRestartAndQuit() {
        val shot = run("screenshot")  // the page's view as an image, base64 in the result
        val base64 = Gson().fromJson(StringValue.parseFrom(shot.result.value).value, Map::class.java)["base64"] as String
        val image = javax.imageio.ImageIO.read(java.util.Base64.getDecoder().decode(base64).inputStream())
        assertEquals(harness.webView!!.width, image.width)
        assertTrue(image.width > 0)
        assertTrue(run("restart").success)
        assertTrue(harness.until { harness.activity.get().isFinishing })
        assertNotNull(shadowOf(harness.app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
        harness.launch()
        assertTrue(harness.until { harness.service.backgroundState.activity != null })
        assertTrue(run("quit").success)
        assertTrue(harness.until { harness.activity.get().isFinishing })
    }
}
