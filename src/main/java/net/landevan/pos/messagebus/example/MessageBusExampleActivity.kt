/*
 * Runs a MessageBus demo on one Android screen. onCreate builds a vertical layout of status text
 * and buttons, creates the bus, registers three subscriptions and shows the bus status. Each
 * button publishes a message to the bus, and each subscription callback moves onto the UI thread
 * to log, show a toast or raise a shared counter. Lifecycle callbacks publish resume, pause and
 * destroy events, and onDestroy unsubscribes the stored ids before destroying the bus. onCreate,
 * onResume and onPause check that messageBus was set before using it.
 */
package net.landevan.pos.messagebus.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import net.landevan.pos.messagebus.MessageBus
import java.util.concurrent.atomic.AtomicInteger

class MessageBusExampleActivity : Activity() {
    
    companion object {
        private const val TAG = "MessageBusExample"
    }
    
    private lateinit var messageBus: MessageBus
    private lateinit var statusText: TextView
    private lateinit var messageCountText: TextView
    /**
     * Atomic because it is raised from UI-thread callbacks and also read in onDestroy for the
     * final event's message_count.
     */
    private val messageCount = AtomicInteger(0)
    
    // Subscription IDs returned by the bus, used to unsubscribe later
    private var logSubscriptionId: Long? = null
    /**
     * Each id stays null until setupSubscriptions stores it, so onDestroy's let calls skip any
     * subscription that was never made.
     */
    private var hardwareSubscriptionId: Long? = null
    private var allMessagesSubscriptionId: Long? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Create a simple layout programmatically
        setContentView(createLayout())
        
        initializeMessageBus()
        // finish() inside initializeMessageBus does not stop onCreate, so without this check
        // setupSubscriptions would read the unset lateinit field and throw.
        if (!::messageBus.isInitialized) return
        // Must run after setContentView(createLayout()), because the callbacks write to
        // messageCountText, which createLayout assigns.
        setupSubscriptions()
        updateStatus()
    }
    
    /**
     * Assigns the lateinit statusText and messageCountText as a side effect, so it must run before
     * anything updates them.
     */
    private fun createLayout(): View {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        
        statusText = TextView(this).apply {
            text = "Initializing MessageBus..."
            textSize = 16f
            setPadding(0, 0, 0, 16)
        }
        layout.addView(statusText)
        
        messageCountText = TextView(this).apply {
            text = "Messages received: 0"
            textSize = 14f
            setPadding(0, 0, 0, 32)
        }
        layout.addView(messageCountText)
        
        // Add buttons for sending messages
        listOf(
            "Send Log Info" to { sendLogMessage() },
            "Send Log Error" to { sendErrorMessage() },
            "Send Hardware Event" to { sendHardwareEvent() },
            "Send POS Sale Event" to { sendPOSSaleEvent() },
            "Send System Status" to { sendSystemStatus() },
            "Send Batch Messages" to { sendBatchMessages() }
        ).forEach { (label, action) ->
            Button(this).apply {
                text = label
                setOnClickListener { action() }
                setPadding(0, 8, 0, 8)
            }.also { layout.addView(it) }
        }
        
        return layout
    }
    
    private fun initializeMessageBus() {
        try {
            // The constructor argument is passed as given. Any exception from construction is
            // caught below, which closes the activity.
            messageBus = MessageBus(4)
            
            Log.i(TAG, "MessageBus initialized successfully")
            Toast.makeText(this, "MessageBus initialized", Toast.LENGTH_SHORT).show()
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize MessageBus", e)
            Toast.makeText(this, "Failed to initialize MessageBus: ${e.message}", Toast.LENGTH_LONG).show()
            finish()
        }
    }
    
    private fun setupSubscriptions() {
        // Subscribe to all log messages
        logSubscriptionId = messageBus.subscribeToLogs("*", priority = 10) { message ->
            runOnUiThread {
                Log.i(TAG, "LOG: ${message.name} = ${message.payload}")
                incrementMessageCount()
                
                // Show error logs more prominently
                if (message.name.contains("error")) {
                    Toast.makeText(
                        this, 
                        "Error: ${message.payload["message"]}", 
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            false // Don't consume the message
        }
        
        // Subscribe to hardware events
        hardwareSubscriptionId = messageBus.subscribeToHardware("*", priority = 15) { message ->
            runOnUiThread {
                Log.i(TAG, "HARDWARE: ${message.name} = ${message.payload}")
                incrementMessageCount()
                
                // as? with an elvis falls back to "unknown" when the key is missing or holds
                // something other than a String.
                val device = message.payload["device"] as? String ?: "unknown"
                val event = message.payload["event"] as? String ?: "unknown"
                
                Toast.makeText(this, "Hardware: $device - $event", Toast.LENGTH_SHORT).show()
            }
            false
        }
        
        // Subscribe to all messages for monitoring
        allMessagesSubscriptionId = messageBus.subscribe("**", priority = 100) { message ->
            runOnUiThread {
                val cleanName = message.name
                val source = message.source ?: "unknown"
                
                Log.d(TAG, "ALL: $cleanName from $source")
            }
            false
        }
        
        Log.i(TAG, "Subscriptions set up: log=$logSubscriptionId, hardware=$hardwareSubscriptionId, all=$allMessagesSubscriptionId")
    }
    
    private fun sendLogMessage() {
        val success = messageBus.publishLog(
            level = "info",
            message = "User performed action from Android",
            tag = "UI"
        )
        
        Log.i(TAG, "Send log info result: $success")
    }
    
    private fun sendErrorMessage() {
        val success = messageBus.publishLog(
            level = "error",
            message = "Simulated error from Android",
            tag = "ERROR_DEMO"
        )
        
        Log.i(TAG, "Send log error result: $success")
    }
    
    private fun sendHardwareEvent() {
        val payload = mapOf(
            "card_type" to "chip",
            "reader_id" to "android_terminal_001",
            "amount" to 29.99
        )
        
        val success = messageBus.publishHardwareEvent(
            device = "verifone",
            event = "card_inserted",
            data = payload
        )
        
        Log.i(TAG, "Send hardware event result: $success")
    }
    
    private fun sendPOSSaleEvent() {
        val payload = mapOf(
            "transaction_id" to "txn_${System.currentTimeMillis()}",
            "amount" to 49.99,
            "currency" to "USD",
            "items" to listOf(
                mapOf("name" to "Coffee", "price" to 3.99, "qty" to 2),
                mapOf("name" to "Sandwich", "price" to 7.99, "qty" to 1)
            ),
            "payment_method" to "card",
            "terminal_id" to "android_pos_001"
        )
        
        val success = messageBus.publish("pos.sale.complete", payload)
        Log.i(TAG, "Send POS sale result: $success")
    }
    
    private fun sendSystemStatus() {
        val runtime = Runtime.getRuntime()
        // Each size divides bytes by 1048576 (1024 × 1024) using Long division, which truncates.
        // For example, 5,500,000 bytes becomes 5 MB.
        val payload = mapOf(
            "component" to "android_app",
            "status" to "healthy",
            "version" to "1.0.0",
            "uptime_ms" to System.currentTimeMillis(),
            "memory_usage" to mapOf(
                "total_mb" to runtime.totalMemory() / 1048576,
                "free_mb" to runtime.freeMemory() / 1048576,
                "used_mb" to (runtime.totalMemory() - runtime.freeMemory()) / 1048576
            )
        )
        
        val success = messageBus.publish("system.android.status", payload)
        Log.i(TAG, "Send system status result: $success")
    }
    
    private fun sendBatchMessages() {
        // Runs on a worker thread so that five sends with a 500 ms sleep after each (about 2.5 s
        // in total) do not block the UI thread.
        Thread {
            for (i in 1..5) {
                val payload = mapOf(
                    "batch_id" to i,
                    "timestamp" to System.currentTimeMillis(),
                    "data" to "Batch message #$i from Android"
                )
                
                val success = messageBus.publish("test.batch.android", payload)
                Log.i(TAG, "Send batch message $i result: $success")
                
                Thread.sleep(500) // Small delay between messages
            }
            
            // Toasts must be shown from the UI thread, so the final notice is posted back with
            // runOnUiThread.
            runOnUiThread {
                Toast.makeText(this@MessageBusExampleActivity, "Batch messages sent", Toast.LENGTH_SHORT).show()
            }
        }.start()
    }
    
    /**
     * Touches a TextView, so callers must already be on the UI thread, which the subscription
     * callbacks ensure with runOnUiThread.
     */
    private fun incrementMessageCount() {
        val count = messageCount.incrementAndGet()
        messageCountText.text = "Messages received: $count"
    }
    
    /**
     * Reads the bus's running state and counts once, so the text shows a snapshot until the next
     * call from onCreate or onResume.
     */
    private fun updateStatus() {
        val isRunning = messageBus.isRunning()
        val totalSubscribers = messageBus.getSubscriberCount()
        val mySubscriptions = messageBus.getSubscriptions().size
        
        // trimIndent removes the shared leading indentation and the blank first and last lines,
        // leaving three left-aligned lines.
        statusText.text = """
            MessageBus Status: ${if (isRunning) "Running" else "Stopped"}
            Total Subscribers: $totalSubscribers
            My Subscriptions: $mySubscriptions
        """.trimIndent()
        
        Log.i(TAG, "Status updated - Running: $isRunning, Subscribers: $totalSubscribers, My subscriptions: $mySubscriptions")
    }
    
    override fun onResume() {
        super.onResume()
        if (!::messageBus.isInitialized) return
        // onResume also follows onCreate, so the status is computed twice on first launch. Later
        // calls refresh it after a pause.
        updateStatus()
        
        // Send a lifecycle event when activity resumes
        messageBus.publish("android.lifecycle.resume", mapOf(
            "activity" to this::class.java.simpleName,
            "timestamp" to System.currentTimeMillis()
        ))
    }
    
    override fun onPause() {
        super.onPause()
        if (!::messageBus.isInitialized) return
        
        // Send a lifecycle event when activity pauses
        messageBus.publish("android.lifecycle.pause", mapOf(
            "activity" to this::class.java.simpleName,
            "timestamp" to System.currentTimeMillis()
        ))
    }
    
    /**
     * Unlike the other lifecycle methods, this one has no isInitialized check. Any exception in
     * the block, including one from an unset field, is logged by the catch instead of being
     * thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        try {
            // Send final lifecycle event
            messageBus.publish("android.lifecycle.destroy", mapOf(
                "activity" to this::class.java.simpleName,
                "timestamp" to System.currentTimeMillis(),
                "message_count" to messageCount.get()
            ))
            
            // Unsubscribe from all subscriptions
            logSubscriptionId?.let { messageBus.unsubscribe(it) }
            // The ids are unsubscribed one by one, after the destroy event is published and before
            // destroy() releases the bus.
            hardwareSubscriptionId?.let { messageBus.unsubscribe(it) }
            allMessagesSubscriptionId?.let { messageBus.unsubscribe(it) }
            
            // Clean up MessageBus resources
            messageBus.destroy()
            Log.i(TAG, "MessageBus cleaned up successfully")
            
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up MessageBus", e)
        }
    }
}
