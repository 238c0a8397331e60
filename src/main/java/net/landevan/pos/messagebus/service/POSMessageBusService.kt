/*
 * Runs as a bound Android service that keeps a table of open sales and moves each one through
 * payment by publishing and reacting to MessageBus events. onCreate builds the bus and registers
 * four handlers. Callers then call startTransaction and then processPayment, and each sale ends in
 * completePayment or cancelTransaction; both remove it from the shared activeTransactions map.
 * Card and mobile payments finish later: the handlers for the card-inserted hardware event and the
 * mobile-completed payment event call completePayment, the card path from a separate thread.
 * onDestroy cancels whatever is still open, then unsubscribes and destroys the bus.
 */
package net.landevan.pos.messagebus.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import net.landevan.pos.messagebus.MessageBus

/**
 * High-Level MessageBus Service for LandeVan POS-Specific Operations
 *
 * Specialized service that manages common POS scenarios like transactions,
 * payments, receipts, and business logic using the core MessageBus infrastructure.
 *
 * ## Specialized Features:
 * - **Transaction Lifecycle** - Complete transaction management from start to finish
 * - **Payment Processing** - Integrated payment flow with hardware coordination
 *
 * ## Usage Examples:
 * ```kotlin
 * // Start transaction
 * val txnId = posService.startTransaction(25.99, items)
 *
 * // Process payment
 * posService.processPayment(txnId, "card")
 * ```
 *
 * @property messageBus Core MessageBus instance
 */
class POSMessageBusService : Service() {

    private val TAG = "POSMessageBusService"

    companion object

    /**
     * Assigned only in initializeMessageBus. Public methods other than startTransaction touch it
     * only after finding a transaction, and transactions can only be created once isInitialized is
     * true.
     */
    private lateinit var messageBus: MessageBus
    /**
     * Becomes true only after the bus was built and subscription setup returned without throwing.
     * A null subscription id ends setup early, but initialization still completes.
     */
    private val isInitialized = AtomicBoolean(false)
    /**
     * Holds only transactions still in progress. Entries are added by startTransaction and removed
     * by completePayment or cancelTransaction. A concurrent map is used because card completions
     * run on their own thread.
     */
    private val activeTransactions = ConcurrentHashMap<String, TransactionState>()
    /**
     * Holds the millisecond value used in the most recently issued transaction id.
     */
    private val lastTransactionTime = AtomicLong(0)
    /**
     * Filled once during setup and read only by onDestroy to unsubscribe.
     */
    private val subscriptionIds = mutableListOf<Long>()

    /**
     * status goes from "started" to "processing_payment", and then to "completed" or "cancelled".
     * Only the two finishing changes are made under the state's own lock.
     */
    data class TransactionState(
        val transactionId: String,
        val startTime: Long,
        val amount: Double,
        val items: List<Map<String, Any>>,
        var status: String = "started",
        var paymentMethod: String? = null,
        var cardType: String? = null
    )

    // Binder for local service binding
    private val binder = LocalBinder()

    /**
     * A client in the same process casts the IBinder it receives to LocalBinder and calls
     * getService to reach this instance directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): POSMessageBusService = this@POSMessageBusService
    }

    override fun onCreate() {
        super.onCreate()
        initializeMessageBus()
    }

    /**
     * Every bind gets the same binder; the intent is not inspected.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Steps run in a fixed order: build the bus, subscribe, set the flag, then announce the start.
     * Any exception is logged and swallowed, so the service keeps running. If the failure comes
     * before the flag is set, startTransaction refuses all work.
     */
    private fun initializeMessageBus() {
        try {
            // Configure MessageBus for POS operations
            messageBus = MessageBus()

            // Set up POS-specific subscriptions
            setupPOSSubscriptions()

            // Mark as initialized
            isInitialized.set(true)

            messageBus.publish("pos.service.started", mapOf(
                "timestamp" to System.currentTimeMillis(),
                "version" to "1.0.0"
            ))

            Log.i(TAG, "POSMessageBusService initialized successfully")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize POSMessageBusService", e)
        }
    }

    /**
     * Each registration stops the rest of setup if it yields a null id, so the order of the four
     * blocks decides which handlers still get registered.
     */
    private fun setupPOSSubscriptions() {
        // Listen for all hardware events; a failed subscription stops the remaining setup
        subscriptionIds.add(messageBus.subscribeToHardware("*", priority = 5) { message ->
            handleHardwareEvent(message)
            false // Allow other handlers to process
        } ?: return)

        // Listen for payment-related events
        subscriptionIds.add(messageBus.subscribe("payment.**", priority = 10) { message ->
            handlePaymentEvent(message)
            true // Stop propagation for exclusive payment handling
        } ?: return)

        // Listen for system events that might affect POS operations
        subscriptionIds.add(messageBus.subscribe("system.*", priority = 15) { message ->
            handleSystemEvent(message)
            false // Allow other handlers
        } ?: return)

        // Listen for error events that might require user intervention
        subscriptionIds.add(messageBus.subscribe("*.error", priority = 5) { message ->
            handleErrorEvent(message)
            true // Stop propagation to prevent duplicate error handling
        } ?: return)

        // Reached only when all four ids were added.
        Log.i(TAG, "POS subscriptions set up: ${subscriptionIds.size} subscriptions")
    }

    // ================================
    // TRANSACTION MANAGEMENT
    // ================================

    fun startTransaction(amount: Double, items: List<Map<String, Any>>): String {
        if (!isInitialized.get()) {
            Log.w(TAG, "Service not initialized")
            // An empty id means failure, so callers must check for it before passing the id on.
            return ""
        }

        // Ids follow the clock in milliseconds, moved forward when needed so that each start gets
        // its own id.
        val transactionId = "txn_${lastTransactionTime.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }}"
        // startTime is read separately from the id's clock value, so the two can differ. For
        // example, the id may have been moved ahead of the clock.
        val state = TransactionState(
            transactionId = transactionId,
            startTime = System.currentTimeMillis(),
            amount = amount,
            items = items
        )

        // Stored before the started event is published, so a subscriber reacting to that event can
        // already find the transaction.
        activeTransactions[transactionId] = state

        messageBus.publish("pos.transaction.started", mapOf(
            "transaction_id" to transactionId,
            "amount" to amount,
            "items" to items,
            "timestamp" to System.currentTimeMillis()
        ))

        Log.i(TAG, "Started transaction: $transactionId, amount: $amount")
        return transactionId
    }

    fun processPayment(transactionId: String, paymentMethod: String): Boolean {
        // Any transaction still in the map is accepted, whatever its status, so a call repeated
        // after a decline resets it to "processing_payment".
        val state = activeTransactions[transactionId] ?: run {
            Log.w(TAG, "Transaction not found: $transactionId")
            return false
        }

        // The check comes first so an unsupported method leaves the state untouched and publishes
        // nothing.
        if (paymentMethod != "card" && paymentMethod != "cash" && paymentMethod != "mobile") {
            Log.w(TAG, "Unsupported payment method: $paymentMethod")
            return false
        }

        state.paymentMethod = paymentMethod
        state.status = "processing_payment"

        messageBus.publish("pos.payment.started", mapOf(
            "transaction_id" to transactionId,
            "payment_method" to paymentMethod,
            "amount" to state.amount,
            "timestamp" to System.currentTimeMillis()
        ))

        // Other method strings were rejected above, before any state change.
        when (paymentMethod) {
            "card" -> {
                // Card payment completes later, when handleHardwareEvent sees
                // "hardware.verifone.card_inserted" for this id.
                messageBus.publishHardwareEvent("verifone", "request_card", mapOf(
                    "transaction_id" to transactionId,
                    "amount" to state.amount
                ))
            }
            "cash" -> {
                // Cash completes inside this call. The transaction is already removed from the map
                // when true is returned.
                completePayment(transactionId, "cash", null)
            }
            "mobile" -> {
                // Handle mobile payments
                messageBus.publish("pos.mobile_payment.request", mapOf(
                    "transaction_id" to transactionId,
                    "amount" to state.amount,
                    "timestamp" to System.currentTimeMillis()
                ))
            }
        }

        Log.i(TAG, "Processing payment for transaction: $transactionId, method: $paymentMethod")
        return true
    }

    fun completePayment(transactionId: String, paymentMethod: String, cardType: String?) {
        val state = activeTransactions[transactionId] ?: run {
            Log.w(TAG, "Transaction not found: $transactionId")
            return
        }

        // Locking on the state makes the check and the status change one step for all callers. If
        // the delayed card thread and a cancel race, only the first one publishes; the other sees
        // a finished status and returns.
        synchronized(state) {
            if (state.status == "completed" || state.status == "cancelled") {
                Log.w(TAG, "Transaction already finished: $transactionId")
                return
            }
            state.status = "completed"
            state.paymentMethod = paymentMethod
            state.cardType = cardType
        }

        // Events are published outside the lock, in this order: payment completed, transaction
        // completed, receipt print request. Only after that is the entry removed, so a call
        // arriving meanwhile finds it and stops at the status check.
        messageBus.publish("pos.payment.completed", mapOf(
            "transaction_id" to transactionId,
            "payment_method" to paymentMethod,
            "card_type" to cardType,
            "amount" to state.amount,
            "timestamp" to System.currentTimeMillis()
        ))

        // duration_ms example: with startTime 10000 and a current time of 12500, the value is
        // 2500.
        messageBus.publish("pos.transaction.completed", mapOf(
            "transaction_id" to transactionId,
            "amount" to state.amount,
            "items" to state.items,
            "payment_method" to paymentMethod,
            "card_type" to cardType,
            "duration_ms" to (System.currentTimeMillis() - state.startTime),
            "timestamp" to System.currentTimeMillis()
        ))

        // Print receipt
        messageBus.publishHardwareEvent("printer", "print_receipt", mapOf(
            "transaction_id" to transactionId,
            "amount" to state.amount,
            "payment_method" to paymentMethod,
            "items" to state.items
        ))

        // Remove from active transactions
        activeTransactions.remove(transactionId)

        Log.i(TAG, "Completed payment for transaction: $transactionId")
    }

    /**
     * Uses the same finish guard as completePayment. It publishes no hardware event and removes
     * the entry only after announcing the cancellation.
     */
    fun cancelTransaction(transactionId: String, reason: String = "user_cancelled") {
        val state = activeTransactions[transactionId] ?: run {
            Log.w(TAG, "Transaction not found: $transactionId")
            return
        }

        synchronized(state) {
            if (state.status == "completed" || state.status == "cancelled") {
                Log.w(TAG, "Transaction already finished: $transactionId")
                return
            }
            state.status = "cancelled"
        }

        messageBus.publish("pos.transaction.cancelled", mapOf(
            "transaction_id" to transactionId,
            "reason" to reason,
            "amount" to state.amount,
            "timestamp" to System.currentTimeMillis()
        ))

        activeTransactions.remove(transactionId)

        Log.i(TAG, "Cancelled transaction: $transactionId, reason: $reason")
    }

    /**
     * The map is a snapshot, but its values are the live TransactionState objects, so their status
     * can still change after this returns.
     */
    fun getActiveTransactions(): Map<String, TransactionState> = activeTransactions.toMap()

    // ================================
    // EVENT HANDLERS
    // ================================

    private fun handleHardwareEvent(message: MessageBus.Message): Boolean {
        Log.d(TAG, "Hardware event: ${message.name} = ${message.payload}")

        // Handle specific hardware events relevant to active transactions
        when (message.name) {
            "hardware.scale.weight_changed" -> {
                // The safe cast yields null for a weight sent as any type other than Double, and
                // the reading is then ignored.
                val weight = message.payload["weight_kg"] as? Double
                // A missing stable flag counts as unstable.
                val stable = message.payload["stable"] as? Boolean ?: false

                // Only a stable, positive reading is forwarded. A zero or negative weight, or a
                // missing one, publishes nothing.
                if (stable && weight != null && weight > 0) {
                    // Weight detected on scale - might be for produce weighing
                    messageBus.publish("pos.scale.weight_stable", mapOf(
                        "weight_kg" to weight,
                        "timestamp" to System.currentTimeMillis()
                    ))
                }
            }
            "hardware.verifone.card_inserted" -> {
                val transactionId = message.payload["transaction_id"] as? String
                val cardType = message.payload["card_type"] as? String ?: "unknown"

                if (transactionId != null) {
                    // Simulate card processing
                    Thread {
                        Thread.sleep(2000) // Simulate processing time
                        completePayment(transactionId, "card", cardType)
                    }.start()
                }
            }
            "hardware.printer.receipt_printed" -> {
                val transactionId = message.payload["transaction_id"] as? String
                Log.i(TAG, "Receipt printed for transaction: $transactionId")
            }
        }

        return false // Allow other handlers to process
    }

    private fun handlePaymentEvent(message: MessageBus.Message): Boolean {
        Log.d(TAG, "Payment event: ${message.name} = ${message.payload}")

        // Handle payment-specific logic that requires immediate processing
        when (message.name) {
            "payment.card.declined" -> {
                // A decline only publishes a failure event. The transaction stays in the map with
                // status "processing_payment", so it can be paid again or cancelled.
                val transactionId = message.payload["transaction_id"] as? String
                val reason = message.payload["reason"] as? String ?: "unknown"

                if (transactionId != null) {
                    messageBus.publish("pos.payment.failed", mapOf(
                        "transaction_id" to transactionId,
                        "reason" to reason,
                        "timestamp" to System.currentTimeMillis()
                    ))
                }
            }
            "payment.mobile.completed" -> {
                val transactionId = message.payload["transaction_id"] as? String
                if (transactionId != null) {
                    completePayment(transactionId, "mobile", null)
                }
            }
        }

        // true is returned for every payment event, including names not matched above.
        return true // Payment events are exclusive
    }

    private fun handleSystemEvent(message: MessageBus.Message): Boolean {
        Log.d(TAG, "System event: ${message.name} = ${message.payload}")

        when (message.name) {
            "system.database.status" -> {
                val status = message.payload["status"] as? String
                // A missing status is also logged as not healthy, since null is not equal to
                // "healthy".
                if (status != "healthy") {
                    Log.w(TAG, "Database is not healthy: $status")
                }
            }
            "system.network.disconnected" -> {
                Log.w(TAG, "Network disconnected - switching to offline mode")
                // Offline mode is only announced; no field of this service changes.
                messageBus.publish("pos.mode.offline", mapOf(
                    "timestamp" to System.currentTimeMillis(),
                    "reason" to "network_disconnected"
                ))
            }
        }

        return false
    }

    private fun handleErrorEvent(message: MessageBus.Message): Boolean {
        Log.e(TAG, "Error event: ${message.name} = ${message.payload}")

        val errorMessage = message.payload["message"] as? String ?: "Unknown error"
        // May be null, and the null is put into the published map as it is.
        val errorCode = message.payload["code"] as? String

        // Log error to appropriate subsystem
        messageBus.publish("pos.error.handled", mapOf(
            "original_message" to message.name,
            "error_message" to errorMessage,
            "error_code" to errorCode,
            "timestamp" to System.currentTimeMillis(),
            "handled_by" to "pos_service"
        ))

        return true // Stop propagation to prevent duplicate error handling
    }

    // ================================
    // LIFECYCLE
    // ================================

    override fun onDestroy() {
        super.onDestroy()

        // A failure here is logged. It does not stop the superclass teardown, which already ran.
        try {
            // Count before cancelling, since cancelling removes them
            val cancelledCount = activeTransactions.size

            // Cancel any active transactions
            activeTransactions.keys.forEach { transactionId ->
                cancelTransaction(transactionId, "service_shutdown")
            }

            // The shutdown event is skipped if the bus never finished initializing. Cancellations
            // above are not skipped, because the map is empty in that case.
            if (isInitialized.get()) {
                messageBus.publish("pos.service.shutdown", mapOf(
                    "timestamp" to System.currentTimeMillis(),
                    "active_transactions_cancelled" to cancelledCount
                ))
            }

            // Unsubscribe from all
            subscriptionIds.forEach { subscriptionId ->
                messageBus.unsubscribe(subscriptionId)
            }

            messageBus.destroy()
            Log.i(TAG, "POSMessageBusService destroyed successfully")

        } catch (e: Exception) {
            Log.e(TAG, "Error destroying POSMessageBusService", e)
        }
    }
}
