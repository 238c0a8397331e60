package net.landevan.pos.common.eft

import net.landevan.pos.common.data.IPosResponder
import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData
import net.landevan.pos.common.data.PaymentPhase
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.interfaces.IState
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** An IState that only has the application context; every other member answers empty. */
fun contextOnlyState(): IState = Proxy.newProxyInstance(IState::class.java.classLoader, arrayOf(IState::class.java)) { _, m, _ ->
    when {
        m.name == "getContext" -> RuntimeEnvironment.getApplication()
        m.returnType == java.lang.Boolean.TYPE -> false
        m.returnType == Integer.TYPE -> 0
        m.returnType == java.lang.Long.TYPE -> 0L
        m.returnType == java.lang.Double.TYPE -> 0.0
        else -> null
    }
} as IState

fun payment(amount: Long, trtype: String = "0") = PaymentData(
    trtype = trtype,
    posResponder = object : IPosResponder { override fun send(event: PosEvent, disable_debug: Boolean) {} },
    tender_id = "card",
    transaction_type = 0L,
    amount = amount,
)

/** Records what a handler reports, as PosServices (the listener) would receive it. */
class Events : OnPaymentEvent {
    val progress = CopyOnWriteArrayList<Pair<PaymentPhase, String>>()
    val questions = LinkedBlockingQueue<String>()
    val completed = LinkedBlockingQueue<PaymentData>()

    override fun onPayProgress(phase: PaymentPhase, text: String) { progress.add(phase to text) }
    override fun onPayQuestion(pd: PaymentData, phase: PaymentPhase, text: String) { questions.add(text) }
    override fun onPayComplete(pd: PaymentData) { completed.add(pd) }

    fun <T> LinkedBlockingQueue<T>.next(seconds: Long = 15): T = poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("nothing arrived")
    fun complete(seconds: Long = 15) = completed.next(seconds)
    fun question() = questions.next()
}
