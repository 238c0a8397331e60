package net.landevan.pos.common

import net.landevan.pos.hub2.proto.Command
import net.landevan.pos.hub2.proto.CommandData
import net.landevan.pos.hub2.proto.CommandResponse
import net.landevan.pos.hub2.proto.LogLevel
import net.landevan.pos.stubs.hub.HubStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class Hub2ClientTest {
    private val events = LinkedBlockingQueue<String>()
    private val commands = LinkedBlockingQueue<Command>()
    private val closeables = mutableListOf<AutoCloseable>()

    @After
    fun tearDown() = closeables.reversed().forEach { it.close() }

    private fun hub(node: String) = HubStandIn(node).also { closeables.add(it) }

    private fun client(primary: String, backup: String) = Hub2Client(
        primaryAddr = primary,
        backupAddr = backup,
        hub2Id = "pos-android-7",
        attrs = mapOf("platform" to "android", "serial" to "SN1"),
        readToken = { "tok-7" },
        onCommand = { cmd ->
            commands.add(cmd)
            CommandResponse.newBuilder().setCommandId(cmd.commandId).setSuccess(cmd.commandType == "ping").build()
        },
        onConnect = { events.add("connect") },
        onDisconnect = { events.add("disconnect") },
        heartbeatMs = 300, retryMs = 200,
    ).also { c -> closeables.add(AutoCloseable { c.stop() }) }

    private fun <T> LinkedBlockingQueue<T>.next(): T = poll(10, TimeUnit.SECONDS) ?: throw AssertionError("nothing arrived")

    // a port on 127.0.0.1 where nothing listens
    private fun deadAddr() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { "127.0.0.1:${it.localPort}" }

    @Test
    fun registersThenCarriesCommandsResponsesLogsAndTelemetry() {
        val hub = hub("primary")
        val client = client(hub.address, deadAddr())
        client.start()

        val reg = hub.registrations.next()
        assertEquals("pos-android-7", reg.deviceId)
        assertEquals("tok-7", reg.token)
        assertEquals("SN1", reg.attributesMap["serial"])
        assertEquals("connect", events.next())
        assertTrue(client.isConnected)
        assertEquals("primary", client.connectedNode)

        val sent = hub.command("ping", CommandData.newBuilder().setData("{\"a\":1}").build())
        assertEquals(1, hub.send(sent))
        val got = commands.next()
        assertEquals("ping", got.commandType)
        assertEquals("{\"a\":1}", CommandData.parseFrom(got.payload.value).data)
        val resp = hub.responses.next()
        assertEquals(sent.commandId, resp.commandId)
        assertTrue(resp.success)
        hub.send(hub.command("foo"))
        assertFalse(hub.responses.next().success)

        client.sendLog(LogLevel.LOG_INFO, "KUITTI 12", mapOf("pos_id" to "7"))
        val log = hub.logs.next()
        assertEquals(LogLevel.LOG_INFO, log.level)
        assertEquals("KUITTI 12", log.message)
        assertEquals("7", log.fieldsMap["pos_id"])
        client.sendTelemetry(mapOf("table_id" to "5", "state" to "final"), "{\"rows\":[]}")
        val tel = hub.telemetry.next()
        assertEquals("final", tel.fieldsMap["state"])
        assertEquals("{\"rows\":[]}", tel.payload)
        assertTrue(tel.timestamp.seconds > 0)
        while (hub.heartbeats.get() == 0) Thread.sleep(50)

        // stop ends the stream quietly: no disconnect callback
        client.stop()
        assertFalse(client.isConnected)
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun primaryDownFallsBackToBackup() {
        val backup = hub("backup")
        val client = client(deadAddr(), backup.address)
        client.start()
        assertEquals("connect", events.next())
        assertEquals("backup", client.connectedNode)
        assertEquals("pos-android-7", backup.registrations.next().deviceId)
    }

    @Test
    fun lostPrimaryReportsDisconnectAndMovesToBackup() {
        val primary = hub("primary")
        val backup = hub("backup")
        val client = client(primary.address, backup.address)
        client.start()
        assertEquals("connect", events.next())
        assertEquals("primary", client.connectedNode)
        client.sendLog(LogLevel.LOG_DEBUG, "before")
        assertEquals("before", primary.logs.next().message)

        primary.close()
        assertEquals("disconnect", events.next())
        assertEquals("connect", events.next())
        assertEquals("backup", client.connectedNode)
        client.sendLog(LogLevel.LOG_DEBUG, "after")
        assertEquals("after", backup.logs.next().message)
    }
}
