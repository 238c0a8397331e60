package net.landevan.pos.messagebus

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageBusTest {
    // One worker delivers the messages in the order published, so an "end" message closes a run.
    private fun deliver(bus: MessageBus, vararg names: String, subscribe: (MutableList<String>) -> Unit): List<String> {
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val end = CountDownLatch(1)
        subscribe(seen)
        bus.subscribe("end", priority = 0) { end.countDown(); false }
        for (n in names) assertTrue(bus.publish(n))
        bus.publish("end")
        assertTrue(end.await(5, TimeUnit.SECONDS))
        return seen.toList()
    }

    @Test
    fun deliversByPriorityOnWorkerThreadAndTrueStopsPropagation() {
        val bus = MessageBus(1)
        var msg: MessageBus.Message? = null
        var thread: Thread? = null
        val seen = deliver(bus, "pos.stop") { seen ->
            bus.subscribe("pos.*", priority = 10) { seen.add("low:" + it.name); false }
            bus.subscribe("**", priority = 100) { seen.add("all:" + it.name); false }
            bus.subscribe("pos.*", priority = 50) { seen.add("mid:" + it.name); it.name == "pos.stop" }
            bus.subscribe("pos.sale") { msg = it; thread = Thread.currentThread(); false }
            bus.publish("pos.sale", mapOf("amount" to 5, "note" to null))
        }
        assertEquals(listOf("all:pos.sale", "mid:pos.sale", "low:pos.sale", "all:pos.stop", "mid:pos.stop", "all:end"), seen)
        assertEquals(5, msg!!.payload["amount"])
        assertTrue(msg!!.timestamp!!.endsWith("Z") && msg!!.id!!.isNotEmpty() && msg!!.source!!.isNotEmpty())
        assertNotEquals(Thread.currentThread(), thread)
        assertEquals(5, bus.getSubscriberCount())
        assertTrue(bus.isRunning())
        bus.destroy()
        assertFalse(bus.isRunning())
        assertFalse(bus.publish("pos.sale"))
    }

    @Test
    fun oneStarIsOneSegmentAndTwoStarsAnyDepth() {
        val bus = MessageBus(1)
        val seen = deliver(bus, "a.b.c", "a.c", "a.b.d.c", "hardware.printer.error") { seen ->
            bus.subscribe("a.*.c") { seen.add("one:" + it.name); false }
            bus.subscribeToHardware("printer") { seen.add("hw:" + it.name); false }
            val id = bus.subscribe("**.c") { seen.add("gone:" + it.name); false }!!
            assertTrue(bus.unsubscribe(id))
            assertFalse(bus.unsubscribe(id))
            bus.subscribe("a.**.c") { seen.add("deep:" + it.name); false }
        }
        assertEquals(listOf("one:a.b.c", "deep:a.b.c", "deep:a.c", "deep:a.b.d.c", "hw:hardware.printer.error"), seen)
        bus.destroy()
    }
}
