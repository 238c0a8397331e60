package net.landevan.pos.messagebus.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import java.util.Collections
import net.landevan.pos.messagebus.MessageBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class POSMessageBusServiceTest {
    private lateinit var controller: ServiceController<POSMessageBusService>
    private lateinit var service: POSMessageBusService
    private lateinit var bus: MessageBus
    // every message on the service's bus, in the order it was published (the id ends in a sequence number)
    private val seen = Collections.synchronizedList(mutableListOf<MessageBus.Message>())

    @Before
    fun bind() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, POSMessageBusService::class.java)
        controller = Robolectric.buildService(POSMessageBusService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, controller.get().onBind(intent))
        var bound: POSMessageBusService? = null
        app.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                bound = (binder as POSMessageBusService.LocalBinder).getService()
            }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        service = bound!!
        bus = POSMessageBusService::class.java.getDeclaredField("messageBus").apply { isAccessible = true }.get(service) as MessageBus
        bus.subscribe("**", priority = 100) { seen.add(it); false }
    }

    @After
    fun unbind() = controller.destroy().let { }

    // waits for each (workers deliver concurrently), then compares in publishing order
    private fun assertPublished(vararg expected: String) {
        expected.forEach { await(it) }
        assertEquals(expected.toList(), names())
    }

    private fun names() = seen.toList().filter { !it.name.startsWith("pos.service.") }
        .sortedBy { it.id!!.substringAfterLast('-').toLong() }.map { it.name }

    private fun await(name: String): MessageBus.Message {
        val end = System.currentTimeMillis() + 6000
        while (System.currentTimeMillis() < end) {
            seen.toList().firstOrNull { it.name == name }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no $name in ${names()}")
    }

    @Test
    fun cardSaleCompletesWhenTheCardIsInserted() {
        val txn = service.startTransaction(12.5, listOf(mapOf("name" to "Coffee", "qty" to 1)))
        assertTrue(service.processPayment(txn, "card"))
        assertEquals(txn, await("hardware.verifone.request_card").payload["transaction_id"])
        bus.publishHardwareEvent("verifone", "card_inserted", mapOf("transaction_id" to txn, "card_type" to "visa"))
        assertPublished("pos.transaction.started", "pos.payment.started", "hardware.verifone.request_card",
            "hardware.verifone.card_inserted", "pos.payment.completed", "pos.transaction.completed",
            "hardware.printer.print_receipt")
        assertEquals("visa", await("pos.transaction.completed").payload["card_type"])
        assertTrue(service.getActiveTransactions().isEmpty())
    }

    @Test
    fun declinedCardFailsAndCancelEndsTheTransaction() {
        val txn = service.startTransaction(5.0, emptyList())
        service.processPayment(txn, "card")
        bus.publish("payment.card.declined", mapOf("transaction_id" to txn, "reason" to "insufficient_funds"))
        assertEquals("insufficient_funds", await("pos.payment.failed").payload["reason"])
        assertEquals("processing_payment", service.getActiveTransactions()[txn]!!.status)
        service.cancelTransaction(txn)
        assertEquals("user_cancelled", await("pos.transaction.cancelled").payload["reason"])
        assertTrue(service.getActiveTransactions().isEmpty())
        assertEquals(false, service.processPayment(txn, "cash"))
    }

    @Test
    fun cashCompletesAtOnce() {
        val txn = service.startTransaction(3.0, emptyList())
        assertTrue(service.processPayment(txn, "cash"))
        assertTrue(service.getActiveTransactions().isEmpty())
        assertPublished("pos.transaction.started", "pos.payment.started", "pos.payment.completed",
            "pos.transaction.completed", "hardware.printer.print_receipt")
        assertEquals("cash", await("pos.payment.completed").payload["payment_method"])
    }
}
