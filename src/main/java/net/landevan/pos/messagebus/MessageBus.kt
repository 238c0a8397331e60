package net.landevan.pos.messagebus

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import org.json.JSONObject

/**
 * MessageBus for Android apps
 * Communicates with the native bus via the jniapi JNI wrapper
 */
class MessageBus(workerThreads: Int = 4) {
    companion object {
        private const val TAG = "MessageBus"
        
        /**
         * Runs on first use of MessageBus, so a missing native library fails construction at once
         * rather than at the first native call.
         */
        init {
            try {
                System.loadLibrary("jniapi")
                Log.i(TAG, "MessageBus native library loaded successfully")
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "Failed to load MessageBus native library", e)
                throw RuntimeException("Failed to load MessageBus native library", e)
            }
        }
        
        // Native JNI methods
        @JvmStatic
        private external fun createBus(workerThreads: Int): Long
        
        @JvmStatic
        private external fun destroyBus(busHandle: Long)
        
        @JvmStatic
        private external fun subscribe(
            busHandle: Long,
            pattern: String,
            priority: Int,
            isHandler: Boolean,
            callback: MessageCallback
        ): Long
        
        @JvmStatic
        private external fun unsubscribe(busHandle: Long, subscriberId: Long): Boolean
        
        @JvmStatic
        private external fun publish(
            busHandle: Long,
            messageName: String,
            messagePayload: String
        ): Boolean
        
        @JvmStatic
        private external fun isRunning(busHandle: Long): Boolean
        
        @JvmStatic
        private external fun subscriberCount(busHandle: Long): Int
    }
    
    // Message listener interface
    fun interface MessageListener {
        fun onMessage(message: Message): Boolean
    }
    
    // Internal callback interface for JNI
    private interface MessageCallback {
        fun onMessage(messageJson: String): Boolean
    }
    
    // Message data class
    data class Message(
        val name: String,
        val payload: Map<String, Any>,
        val timestamp: String? = null,
        val id: String? = null,
        val source: String? = null
    )
    
    // Subscription info
    data class SubscriptionInfo(
        val pattern: String,
        val priority: Int,
        val isHandler: Boolean,
        val listener: MessageListener,
        val subscriberId: Long
    )
    
    private val busHandle: Long
    private val subscriptions = ConcurrentHashMap<Long, SubscriptionInfo>()
    /**
     * Set once by destroy() and never reset, so an instance cannot be reused after destroy().
     */
    private val isDestroyed = AtomicBoolean(false)
    // Held for reading around native calls that use the handle; destroy() takes it for writing
    // when setting isDestroyed, so no such call is still running when the handle is freed.
    private val handleLock = ReentrantReadWriteLock()
    
    init {
        busHandle = createBus(workerThreads)
        // A zero handle means native creation failed. Throwing here means every instance holds a
        // non-zero handle for all later native calls.
        if (busHandle == 0L) {
            throw RuntimeException("Failed to create MessageBus instance")
        }
        Log.i(TAG, "MessageBus created with handle: $busHandle, workers: $workerThreads")
    }
    
    /**
     * Publish a message to the bus
     * @param name Message name (can be simple like "test" or hierarchical like "log.Warning")
     * @param payload Message payload as Map
     * @return true if the native bus accepted the message
     */
    fun publish(name: String, payload: Map<String, Any?> = emptyMap()): Boolean {
        return handleLock.read {
        // After destroy the handle has been passed to destroyBus, so it must not be used again.
        if (isDestroyed.get()) {
            Log.w(TAG, "Cannot publish message - MessageBus is destroyed")
            return false
        }
        
        return try {
            // Exceptions from converting the payload are caught below and reported as false.
            val payloadJson = JSONObject(payload).toString()
            val result = publish(busHandle, name, payloadJson)
            
            if (result) {
                Log.d(TAG, "Published message: $name = $payloadJson")
            } else {
                Log.w(TAG, "Failed to publish message: $name")
            }
            result
        } catch (e: Exception) {
            Log.e(TAG, "Error publishing message: $name", e)
            false
        }
        }
    }
    
    /**
     * Publish a log message
     * @param level Log level (Warning, Error, Info, etc.)
     * @param message Log message text
     * @param tag Optional tag for categorization
     * @return true if the native bus accepted the message
     */
    fun publishLog(level: String, message: String, tag: String? = null): Boolean {
        // timestamp is epoch milliseconds. tag is left out entirely when null rather than sent as
        // null.
        val payload = mutableMapOf<String, Any>(
            "message" to message,
            "level" to level,
            "timestamp" to System.currentTimeMillis()
        )
        
        if (tag != null) {
            payload["tag"] = tag
        }
        
        return publish("log.$level", payload)
    }
    
    /**
     * Publish a simple message
     * @param name Message name
     * @param message Message text
     * @return true if the native bus accepted the message
     */
    fun publishMessage(name: String, message: String): Boolean {
        val payload = mapOf("message" to message)
        return publish(name, payload)
    }
    
    /**
     * Publish hardware event
     * @param device Device name (printer, scale, etc.)
     * @param event Event name (connected, error, data, etc.)
     * @param data Additional event data
     * @return true if the native bus accepted the message
     */
    fun publishHardwareEvent(device: String, event: String, data: Map<String, Any?> = emptyMap()): Boolean {
        // device, event and timestamp are written after copying data, so they replace keys of the
        // same name. The caller's map is not modified.
        val payload = data.toMutableMap()
        payload["device"] = device
        payload["event"] = event
        payload["timestamp"] = System.currentTimeMillis()
        
        return publish("hardware.$device.$event", payload)
    }
    
    /**
     * Subscribe to messages matching a pattern
     * @param pattern Pattern to match (e.g., "log.*", "test", "hardware.printer.*")
     * @param priority Subscriber priority
     * @param isHandler true to register this subscriber as a handler
     * @param listener Message listener callback
     * @return Subscriber ID for unsubscription, or null on failure
     */
    fun subscribe(
        pattern: String,
        priority: Int = 50,
        isHandler: Boolean = false,
        listener: MessageListener
    ): Long? {
        return handleLock.read {
        if (isDestroyed.get()) {
            Log.w(TAG, "Cannot subscribe - MessageBus is destroyed")
            return null
        }
        
        return try {
            // Parse errors and listener exceptions become false, so no exception crosses back into
            // the native caller. The listener's own result is returned as is.
            val callback = object : MessageCallback {
                override fun onMessage(messageJson: String): Boolean {
                    return try {
                        val message = parseMessage(messageJson)
                        listener.onMessage(message)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error in message callback for pattern: $pattern", e)
                        false
                    }
                }
            }
            
            val subscriberId = subscribe(busHandle, pattern, priority, isHandler, callback)
            
            // Zero means the native side rejected the subscription. Only accepted IDs are stored
            // in subscriptions.
            if (subscriberId != 0L) {
                val subscriptionInfo = SubscriptionInfo(pattern, priority, isHandler, listener, subscriberId)
                subscriptions[subscriberId] = subscriptionInfo
                Log.i(TAG, "Subscribed to pattern: $pattern (ID: $subscriberId, priority: $priority, handler: $isHandler)")
                subscriberId
            } else {
                Log.w(TAG, "Failed to subscribe to pattern: $pattern")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error subscribing to pattern: $pattern", e)
            null
        }
        }
    }
    
    /**
     * Subscribe to log messages
     * @param level Log level filter (Warning, Error, Info, or "*" for all)
     * @param priority Subscriber priority
     * @param listener Message listener
     * @return Subscriber ID or null on failure
     */
    fun subscribeToLogs(level: String = "*", priority: Int = 50, listener: MessageListener): Long? {
        // For example, level "Error" gives "log.Error", the name publishLog("Error", …) publishes
        // under.
        val pattern = if (level == "*") "log.*" else "log.$level"
        return subscribe(pattern, priority, false, listener)
    }
    
    /**
     * Subscribe to hardware messages
     * @param device Device filter (printer, scale, or "*" for all)
     * @param priority Subscriber priority  
     * @param listener Message listener
     * @return Subscriber ID or null on failure
     */
    fun subscribeToHardware(device: String = "*", priority: Int = 50, listener: MessageListener): Long? {
        // Hardware names have the form hardware.<device>.<event>. For example, device "printer"
        // gives "hardware.printer.*", which covers "hardware.printer.error" from
        // publishHardwareEvent("printer", "error").
        val pattern = if (device == "*") "hardware.**" else "hardware.$device.*"
        return subscribe(pattern, priority, false, listener)
    }
    
    /**
     * Unsubscribe from messages
     * @param subscriberId Subscriber ID from subscribe() call
     * @return true if unsubscribed successfully
     */
    fun unsubscribe(subscriberId: Long): Boolean {
        return handleLock.read {
        if (isDestroyed.get()) {
            Log.w(TAG, "Cannot unsubscribe - MessageBus is destroyed")
            return false
        }
        
        return try {
            val result = unsubscribe(busHandle, subscriberId)
            if (result) {
                // The local entry is removed only when the native side confirms. On failure it
                // stays listed in getSubscriptions().
                val subscription = subscriptions.remove(subscriberId)
                Log.i(TAG, "Unsubscribed from pattern: ${subscription?.pattern} (ID: $subscriberId)")
            } else {
                Log.w(TAG, "Failed to unsubscribe: $subscriberId")
            }
            result
        } catch (e: Exception) {
            Log.e(TAG, "Error unsubscribing: $subscriberId", e)
            false
        }
        }
    }
    
    /**
     * Get subscriber count
     * @return Number of active subscribers
     */
    fun getSubscriberCount(): Int {
        return handleLock.read {
        // A destroyed bus reports zero without touching the handle.
        if (isDestroyed.get()) return 0
        return try {
            subscriberCount(busHandle)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting subscriber count", e)
            0
        }
        }
    }
    
    /**
     * Check if the bus is running
     * @return true if running
     */
    fun isRunning(): Boolean {
        return handleLock.read {
        if (isDestroyed.get()) return false
        return try {
            isRunning(busHandle)
        } catch (e: Exception) {
            Log.e(TAG, "Error checking if bus is running", e)
            false
        }
        }
    }
    
    /**
     * Get all current subscriptions
     * @return List of subscription info
     */
    fun getSubscriptions(): List<SubscriptionInfo> {
        // Returns a copy, so later subscribe or unsubscribe calls do not change the returned list.
        return subscriptions.values.toList()
    }
    
    /**
     * Destroy the message bus and clean up resources
     */
    fun destroy() {
        // compareAndSet lets teardown run once, even when destroy() is called from two threads or
        // again from finalize(). Once the flag is set, the public unsubscribe refuses, so the
        // native unsubscribe is called directly. Its results are ignored and the map is cleared
        // anyway.
        if (handleLock.write { isDestroyed.compareAndSet(false, true) }) {
            try {
                // Unsubscribe all subscribers
                subscriptions.keys.forEach { subscriberId ->
                    unsubscribe(busHandle, subscriberId)
                }
                subscriptions.clear()
                
                // Destroy the bus
                destroyBus(busHandle)
                Log.i(TAG, "MessageBus destroyed successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Error destroying MessageBus", e)
            }
        }
    }
    
    /**
     * Parse JSON message into Message object
     */
    private fun parseMessage(messageJson: String): Message {
        val json = JSONObject(messageJson)
        // Values stay raw org.json objects, so a nested object remains a JSONObject. A missing or
        // non-object payload gives an empty map.
        val payload = json.optJSONObject("payload")?.let { payloadJson ->
            mutableMapOf<String, Any>().apply {
                payloadJson.keys().forEach { key ->
                    put(key, payloadJson.get(key))
                }
            }
        } ?: emptyMap()
        
        // optString returns "" for a missing key, so timestamp, id and source are empty strings,
        // never null. The data class null defaults do not apply here.
        return Message(
            name = json.getString("name"),
            payload = payload,
            timestamp = json.optString("timestamp"),
            id = json.optString("id"),
            source = json.optString("source")
        )
    }
    
    /**
     * Ensures cleanup when object is garbage collected
     */
    protected fun finalize() {
        // Fallback only. destroy() is a no-op if it has already run.
        if (!isDestroyed.get()) {
            Log.w(TAG, "MessageBus was not properly destroyed, cleaning up in finalize()")
            destroy()
        }
    }
}
