/*
 * Connects the PosLib engine to the app's payment peripheral, printer, cash drawer and network
 * services. initialize stores the state, registers this object for PosLib callbacks and opens
 * PosLib on the agent database, and process forwards commands and logs both directions. When
 * PosLib calls onEft, a PaymentData is built, a payment, refund or cancellation is started on the
 * peripheral, and the call blocks on an auto-reset event. onPayComplete, reached because this
 * object is the peripheral's listener, stores the result in the shared currentPayment field and
 * releases the wait.
 */
package net.landevan.pos.runtime

import android.system.ErrnoException

import com.google.gson.Gson

import net.landevan.pos.common.data.HWMessage
import net.landevan.pos.common.data.IPosResponder
import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData
import net.landevan.pos.common.data.PaymentPhase
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.data.SalesData
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.common.utils.AutoResetEvent
import net.landevan.poslib.PosLib

import timber.log.Timber

object PosLibConnector : OnPaymentEvent, PosLib.Callbacks {

    /* make the payment api public */
    fun PaymentApi(): IPaymentPeripheral = PeripheralManager.getPayment("") ?: run {
        Timber.e("No payment peripheral")
        throw Exception("No payment peripheral")
    }
    var state: IState? = null
    /**
     * Starts unsignalled, is reset before each EFT starts and is set by onPayComplete.
     */
    private val eftEvent = AutoResetEvent(false)
    private var currentPayment : PaymentData? = null
    val gson = Gson()

    @Throws(ErrnoException::class)
    fun initialize(_state: IState) {
        state = _state
        PosLib.callbacks = this

        state?.let { s ->
            val filename = state!!.context.getDatabasePath("agent.sqlite3").absolutePath
            PosLib.initialize(filename)
            s.mq?.publishLog("POSLIB: intialize")
        }
    }

    fun reconfigure() {
        Timber.i("POSLIB: reconfigure")
        val rsp = PosLib.process("""{"cmd":"Reconfigure"}""")
        Timber.i("POSLIB: reconfigure Response: $rsp")
        state?.mq?.publishLog("POSLIB: reconfigure Response: $rsp")
    }

    /**
     * Synchronized so commands from different threads reach PosLib one at a time, and each request
     * log is followed by its own response log.
     */
    @Synchronized fun process(cmd: String) : String {
        Timber.i("POSLIB: Processing command: $cmd")
        state?.mq?.publishLog("POSLIB <- $cmd")
        val rsp = PosLib.process(cmd)
        Timber.i("POSLIB: Response: $rsp")
        state?.mq?.publishLog("POSLIB -> $rsp")
        return rsp
    }

    override fun onPayProgress(phase: PaymentPhase, text: String) {
        Timber.i("onPayProgress: $text")
        state?.mq?.publishLog("POSLIB: payProgress: $text")
    }

    override fun onPayComplete(pd: PaymentData) {
        Timber.i("onPayComplete: $pd")

        state?.mq?.publishLog("POSLIB: payComplete $pd")

        currentPayment = pd
        eftEvent.set()
    }

    override fun onPayQuestion(pd: PaymentData, phase: PaymentPhase, text: String)  = TODO("Not yet implemented")

    override fun onCashDrawer() {
        Timber.i("onCashDrawer")
        state?.posServices?.drawer(null,null)
    }

    override fun onPrintString(text: String, printer: String)  {
        Timber.i("onPrintString")
        state?.posServices?.printString(printer,text,false)
    }

    @Throws(InterruptedException::class)
    override fun onEft(transaction_type: Long, originalTransactionId :String?, total: Long, cashback: Long, tender_id: String?) : String  {

        var transactionName = "purchase"
        // Type 4 maps to refund, type 2 to cancellation, and any other value keeps purchase.
        if (transaction_type == 4L) {
            transactionName = "refund"
        } else if (transaction_type == 2L) {
            transactionName = "cancellation"
        }

        currentPayment = PaymentData(trtype = transactionName, transaction_type = transaction_type, tender_id = tender_id ?: "" , posResponder = object : IPosResponder {
            override fun send(event: PosEvent, disable_debug: Boolean) {
                if (!disable_debug)
                    Timber.i("Sending event: $event")
            }
        },originalTransactionId = originalTransactionId, amount = total, cashback = cashback)

        // Clears a signal left from an earlier completion so waitOne below cannot return before
        // this payment finishes.
        eftEvent.reset()
        // Registered before starting so the completion of this payment reaches onPayComplete.
        PaymentApi().setListener(this)

        // A negative total takes the refund path whatever the type. For example, type 0 with total
        // -500 calls refund, type 1 with total 300 calls payment, and type 4 with total 300 calls
        // cancellation.
        val paymentStarted = if (total < 0) {
            PaymentApi().refund(currentPayment!!)
        } else if (transaction_type == 0L || transaction_type == 1L) {
            PaymentApi().payment(currentPayment!!)
        }
        else {
            PaymentApi().cancellation(currentPayment!!)
        }
        if (!paymentStarted) {
            Timber.e("EFT failed to start")
            // With no transaction started, outcome "AAC" is returned at once, without waiting.
            currentPayment!!.outcome = "AAC"
            return gson.toJson(currentPayment!!.toEftResponse())
        }
        // blocks until onPayComplete delivers the result
        eftEvent.waitOne()

        Timber.i("EFT complete, currentPayment: $currentPayment")

        // currentPayment now holds the PaymentData passed to onPayComplete, not the one built
        // above.
        return gson.toJson(currentPayment!!.toEftResponse())
    }

    override fun onEftAbort() {
        Timber.i("Aborting EFT")
        try {
            // Failures, including a missing peripheral, are logged and not passed back to PosLib.
            PaymentApi().abort()
        }
        catch (e: Exception) {
            Timber.e(e, "eftAbort")
        }
    }

    override fun onSaveTransaction(receipt: String, type: String, total: Long, created: String, cashier: String, businessDay: String, voided: Boolean, salesData: String?) {
        Timber.i("Saving transaction")
        state?.mq?.publishLog("POSLIB: saveTransaction $receipt")

        // Parsed into SalesData only when PosLib sends some; otherwise the message carries null.
        val sd = if (salesData != null) gson.fromJson(salesData, SalesData::class.java) else null
        state?.posServices?.saveTransaction(HWMessage(cmd="save_transaction", created = created, type = type, data = receipt, total = total, cashier = cashier, businessDay = businessDay, voided = voided, salesData = sd ),null,false)

    }

    override fun onOrderNumber() : String {
        // Gives 0 when the state, the network service or its number is missing.
        val onum = state?.posNetwork?.receiptNumber("ORDERS") ?: 0L
        Timber.i("Order number: $onum")
        return onum.toString()
    }
}
