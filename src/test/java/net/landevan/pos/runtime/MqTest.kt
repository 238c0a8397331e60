package net.landevan.pos.runtime

import android.content.Context
import com.google.protobuf.StringValue
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.Settings
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.data.PosEventName
import net.landevan.pos.common.data.QueueData
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.PosDatabase
import net.landevan.pos.hub2.proto.CommandData
import net.landevan.pos.hub2.proto.CommandResponse
import net.landevan.pos.stubs.hub.HubStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Mq against the hub stand-in. The state is a test double (a proxy over IState answering
 * context, settings, database, services, the page and messages), because no current-generation
 * IState implementation is in the build yet; settings and database are the app's own, configured
 * from the back-end stand-in's sample pricing by Configuration.initConfiguration.
 */
@RunWith(RobolectricTestRunner::class)
class MqTest {
    private val posId = "3f6b2a9e-5c1d-4e8a-b7f0-2d9c41e8a6b5"
    private val context: Context = RuntimeEnvironment.getApplication()
    private val page = LinkedBlockingQueue<PosEvent>()
    private val messages = LinkedBlockingQueue<String>()
    private val settings = Settings()
    private val db = PosDatabase(context, null)
    private var services: PosServices? = null
    private val state = Proxy.newProxyInstance(IState::class.java.classLoader, arrayOf(IState::class.java)) { _, m, args ->
        when (m.name) {
            "getContext" -> context
            "getSettings" -> settings
            "getDatabase" -> db
            "getPosServices" -> services
            "getFlavor" -> "test"
            "posJson" -> { page.add(args[0] as PosEvent); null }
            "posMessage" -> { messages.add("${args[0]} ${args[1]}: ${args[2]}"); true }
            "toString" -> "test state"
            else -> when (m.returnType) { java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; else -> null }
        }
    } as IState
    private lateinit var hub: HubStandIn
    private lateinit var mq: Mq

    private fun <T> LinkedBlockingQueue<T>.next(): T = poll(10, TimeUnit.SECONDS) ?: throw AssertionError("nothing arrived")

    @Before
    fun setUp() {
        hub = HubStandIn("standin")
        val dead = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { "127.0.0.1:${it.localPort}" }
        context.getSharedPreferences(Configuration.PREFS, Context.MODE_PRIVATE).edit()
            .putString("hub2_primary_addr", hub.address).putString("hub2_backup_addr", dead).commit()
        db.create()  // on its own thread: wait for its last step, the counters
        while (runCatching { db.getCount("SELECT count(*) FROM Counter WHERE Name='CARDPAYMENT'") }.getOrNull() != 1) Thread.sleep(20)
        db.importParameters(File("stubs/backend/data/pos/$posId/pricing.json").readBytes())
        assertTrue(Configuration.initConfiguration(state))
        services = PosServices(state)
        mq = Mq(state)
        mq.start()
    }

    @After
    fun tearDown() {
        if (::mq.isInitialized) mq.stop()
        hub.close()
    }

    private fun run(type: String, data: String = ""): CommandResponse {
        hub.registrations.next()
        while (hub.deviceCount == 0) Thread.sleep(20)
        val cmd = hub.command(type, CommandData.newBuilder().setData(data).build())
        assertEquals(1, hub.send(cmd))
        return hub.responses.next().also { assertEquals(cmd.commandId, it.commandId) }
    }

    @Test
    fun registersWithPosIdAndHubTokenAndReportsTheLink() {
        val reg = hub.registrations.next()
        assertEquals("pos-android-$posId", reg.deviceId)
        assertEquals("sample-hub-token-3f6b2a9e", reg.token)
        assertEquals("android", reg.attributesMap["platform"])
        assertEquals("success Corvo-yhteys: Yhteys Corvoon OK", messages.next())
        assertTrue(mq.getStatus())
        assertEquals("standin", mq.getConnectedNode())
    }

    @Test
    fun pingAnswersWithPongLogAndTelemetry() {
        val resp = run("ping")
        assertTrue(resp.success)
        assertFalse(resp.hasResult())
        assertEquals("PONG", hub.logs.next().message)
        assertTrue(hub.telemetry.next().payload.contains("\"pos\":\"$posId\""))
    }

    @Test
    fun opCommandAnswersWithItsJsonResultAndIsAudited() {
        val resp = run("op.sql/select", "select Type from Parameters")
        assertTrue(resp.success)
        assertEquals("type.googleapis.com/google.protobuf.StringValue", resp.result.typeUrl)
        assertEquals("[{\"Type\":\"PRICING\"}]", StringValue.parseFrom(resp.result.value).value)
        val audit = hub.logs.next()
        assertEquals("op", audit.message)
        assertEquals("op.sql/select", audit.fieldsMap["cmd"])
        assertEquals(posId, audit.fieldsMap["pos_id"])
    }

    @Test
    fun unknownCommandsAnswerFailure() {
        val resp = run("foo")
        assertFalse(resp.success)
        assertEquals("unknown command: foo", resp.errorMessage)
        val op = mq.handleCommand(hub.command("op.nosuch"))
        assertFalse(op.success)
        assertEquals("unknown op command: op.nosuch", op.errorMessage)
    }

    @Test
    fun posCommandGoesToThePageAsMqEvent() {
        assertTrue(run("pos.show", "{\"a\":1}").success)
        val ev = page.next()
        assertEquals(PosEventName.mq, ev.ev)
        assertEquals(QueueData(cmd = "pos.show", data = "{\"a\":1}"), ev.data)
    }
}
