package net.landevan.pos.runtime

import com.google.gson.JsonObject
import net.landevan.stubs.kds.KdsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class KdsClientTest {
    private val bumps = LinkedBlockingQueue<String>()
    private val errors = LinkedBlockingQueue<String>()
    private var server: KdsServer? = null
    private var client: KdsClient? = null

    @After
    fun tearDown() {
        client?.close()
        server?.shutdown()
    }

    private fun order(id: String) = JsonObject().apply { addProperty("order_id", id) }

    private fun connect(url: String) = KdsClient(url, onBump = { bumps.add(it) }, onError = { errors.add(it) })
        .also { client = it; it.connect() }

    @Test
    fun eventsReachTheKdsAndBumpsReachTheApp() {
        val kds = KdsServer.start(0).also { server = it }
        val c = connect(kds.url())
        assertTrue(kds.awaitConnects(1, 5000))
        c.sendEvent("order.created", order("17"))
        val ev = kds.awaitEvents(1, 5000).single()
        assertEquals("order.created", ev.get("type").asString)
        assertEquals("17", ev.getAsJsonObject("payload").get("order_id").asString)
        assertTrue(ev.get("timestamp").asString.endsWith("Z"))

        kds.bump("17", "item-1")  // a per-item bump is ignored
        kds.bump("17")
        assertEquals("17", bumps.poll(5, TimeUnit.SECONDS))
        assertNull(bumps.poll(300, TimeUnit.MILLISECONDS))

        kds.error("bad_order", "no such order")
        assertEquals("bad_order", errors.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun reconnectsAfterADropAndFlushesWhatWasQueuedOffline() {
        val kds = KdsServer.start(0).also { server = it }
        val port = kds.port
        val c = connect(kds.url())
        assertTrue(kds.awaitConnects(1, 5000))
        kds.shutdown()  // the KDS goes away
        Thread.sleep(300)
        c.sendEvent("order.created", order("1"))  // queued while offline
        c.sendEvent("order.removed", order("1"))
        val back = KdsServer.start(port).also { server = it }
        val events = back.awaitEvents(2, 15000)
        assertEquals(listOf("order.created", "order.removed"), events.map { it.get("type").asString })

        back.drop()  // a lost network: the client reconnects by itself
        assertTrue(back.awaitConnects(2, 15000))
        back.bump("1")
        assertEquals("1", bumps.poll(5, TimeUnit.SECONDS))
    }
}
