/*
 * Keeps one WebSocket to a kitchen display open, wraps outgoing events in a JSON envelope and
 * turns incoming bump and error frames into callbacks. connect clears the closed flag and dials.
 * The listener's onOpen sets connected, resets the backoff, starts a 30-second ping timer and
 * drains the outbox, while onClosed and onFailure clear connected, stop the ping and schedule a
 * redial. sendEvent writes straight to the socket when connected and otherwise queues the frame.
 * close sets closed, which makes openSocket and scheduleReconnect return early.
 */
package net.landevan.pos.runtime

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

/**
 * WebSocket client between POS and KDS, sub-protocol `kds-v1`.
 *
 * Outgoing events are wrapped in an envelope (`type`, `payload`, `timestamp`,
 * `message_id`). Incoming `order.bumped`, `heartbeat.pong` and `message.error`
 * are handled; anything else is ignored.
 *
 * Reconnect — exponential backoff up to 30 s.
 */
class KdsClient(
    private val url: String,
    private val onBump: (orderId: String) -> Unit,
    private val onError: (String) -> Unit = {},
) {
    // Built with builder defaults; every dial and redial goes through this one client to the same
    // url.
    private val client: OkHttpClient = OkHttpClient.Builder().build()
    private val gson = Gson()

    // These flags are written from OkHttp listener callbacks and timer threads and read by callers
    // of sendEvent and isConnected.
    @Volatile
    private var ws: WebSocket? = null
    @Volatile
    private var connected = false
    @Volatile
    private var closed = false

    @Volatile
    private var reconnectTimer: Timer? = null

    // Delay for the next redial, doubled after each scheduling and reset by onOpen, so successive
    // waits run 1000, 2000, 4000, 8000, 16000 and then 30000 ms (32000 capped).
    private var reconnectDelayMs = 1000L
    private val maxReconnectMs = 30_000L

    /**
     * Events enqueued while the WebSocket isn't open. Flushed in submission
     * order as soon as the socket opens. Unbounded.
     */
    private val outbox = ConcurrentLinkedQueue<String>()

    // Normal WebSocket close code.
    companion object {
        // Sent both when answering a server close and from close().
        private const val NORMAL_CLOSURE = 1000
        // Builds a new formatter on every call, so timer and caller threads never share one;
        // output is UTC with milliseconds and a literal Z.
        private fun iso(d: Date): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(d)
    }

    // Needed to reopen after close(), because close leaves closed true and every redial path
    // checks it.
    fun connect() {
        closed = false
        openSocket()
    }

    private fun openSocket() {
        // Stops a reconnect task that fires after close() from dialling again.
        if (closed) return
        val req = Request.Builder()
            .url(url)
            .addHeader("Sec-WebSocket-Protocol", "kds-v1")
            .build()
        // Log the URL being dialled so a wrong or blank endpoint is visible
        // in the logs, not only as a retry loop.
        Timber.i("KDS: connecting to $url (${outbox.size} queued)")
        // The reference is replaced before the handshake finishes; connected stays false until
        // onOpen, so sendEvent queues in the meantime.
        ws = client.newWebSocket(req, listener)
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Timber.i("KDS: connected http=${response.code} protocol=${response.header("Sec-WebSocket-Protocol")}")
            // Set before the drain, so the recheck in sendEvent can see the socket as open.
            connected = true
            // Resets the backoff so the next outage starts again at 1 s.
            reconnectDelayMs = 1000L
            startHeartbeat()
            // Drain anything queued while offline, in the order it was
            // submitted (ConcurrentLinkedQueue is FIFO).
            var flushed = 0
            while (true) {
                val next = outbox.poll() ?: break
                Timber.d("KDS -> (flush) $next")
                webSocket.send(next)
                flushed++
            }
            if (flushed > 0) Timber.i("KDS: flushed $flushed queued message(s)")
        }
        override fun onMessage(webSocket: WebSocket, text: String) {
            Timber.d("KDS <- $text")
            handleIncoming(text)
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Timber.i("KDS: closing $code $reason")
            // Answers the server's close frame; onClosed then follows and schedules the redial.
            webSocket.close(NORMAL_CLOSURE, null)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Timber.i("KDS: closed $code $reason")
            connected = false
            stopHeartbeat()
            // A redial follows even a clean close, unless close() has set closed.
            scheduleReconnect()
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Timber.w(t, "KDS: connection failure (http=${response?.code})")
            connected = false
            stopHeartbeat()
            scheduleReconnect()
        }
    }

    private fun handleIncoming(text: String) {
        try {
            val obj = gson.fromJson(text, JsonObject::class.java)
            // A missing type yields null and falls to the else branch; malformed or non-object
            // frames throw and are caught below.
            when (val type = obj.get("type")?.asString) {
                "order.bumped" -> {
                    val payload = obj.getAsJsonObject("payload")
                    // Only order-level bumps are handled; a payload carrying
                    // `item_id` is logged and ignored.
                    val itemId = payload?.get("item_id")?.takeIf { !it.isJsonNull }?.asString
                    // Example: {"order_id":"A1","item_id":"7"} is dropped, while a null or empty
                    // item_id lets A1 reach onBump.
                    if (!itemId.isNullOrEmpty()) {
                        Timber.i("KDS: per-item bump ignored item_id=$itemId")
                        return
                    }
                    val orderId = payload?.get("order_id")?.takeIf { !it.isJsonNull }?.asString
                    // A bump without order_id is dropped without any callback.
                    if (orderId != null) {
                        Timber.i("KDS: order.bumped order_id=$orderId")
                        onBump(orderId)
                    }
                }
                "heartbeat.pong" -> Timber.d("KDS: pong")
                "message.error" -> {
                    // Report the error code, else the first 120 chars of the
                    // message, else a generic text.
                    val payload = obj.getAsJsonObject("payload")
                    val code = payload?.get("error_code")?.takeIf { !it.isJsonNull }?.asString
                    val msg = payload?.get("message")?.takeIf { !it.isJsonNull }?.asString
                    Timber.w("KDS: message.error code=$code detail=$msg")
                    // Example: a payload with only message "bad payload…" reports that text cut to
                    // 120 chars.
                    onError(code ?: msg?.take(120) ?: "unknown error")
                }
                else -> Timber.d("KDS: ignoring message type=$type")
            }
        } catch (e: Exception) {
            // Any exception here, including one thrown by onBump or onError, is only logged, so
            // the listener keeps receiving frames.
            Timber.w(e, "KDS: cannot parse incoming message")
        }
    }

    fun sendEvent(type: String, payload: JsonObject) {
        // Each call stamps a fresh timestamp and random message_id, so resending the same payload
        // yields a distinct envelope.
        val envelope = gson.toJson(envelope(type, payload))
        val socket = ws
        if (connected && socket != null) {
            Timber.d("KDS -> $envelope")
            // OkHttp's send returns false when the socket is closing or its buffer is full; the
            // frame then waits for the next onOpen drain.
            if (!socket.send(envelope)) {
                Timber.i("KDS: send rejected, queueing $type")
                outbox.add(envelope)
            }
        } else {
            // Hold the frame and flush it (in order) the next time we connect.
            Timber.i("KDS: not connected, queueing $type")
            Timber.d("KDS -> (queued) $envelope")
            outbox.add(envelope)
            // The socket may have opened and drained between the check above and the add.
            val open = ws
            // Drains the whole outbox, not only this frame, in submission order.
            if (connected && open != null) {
                while (true) {
                    val next = outbox.poll() ?: break
                    open.send(next)
                }
            }
        }
    }

    private fun envelope(type: String, payload: JsonObject): JsonObject {
        val e = JsonObject()
        e.addProperty("type", type)
        e.add("payload", payload)
        e.addProperty("timestamp", iso(Date()))
        e.addProperty("message_id", UUID.randomUUID().toString())
        return e
    }

    private fun scheduleReconnect() {
        if (closed) return
        val delay = reconnectDelayMs
        reconnectDelayMs = (reconnectDelayMs * 2).coerceAtMost(maxReconnectMs)
        Timber.i("KDS: reconnecting in ${delay}ms")
        // Each call creates a new Timer; reconnectTimer holds only the latest one, which close()
        // cancels.
        reconnectTimer = Timer().also {
            it.schedule(object : TimerTask() {
                // Runs on the timer thread; openSocket rechecks closed there.
                override fun run() = openSocket()
            }, delay)
        }
    }

    private var heartbeat: Timer? = null

    private fun startHeartbeat() {
        // Cancels any earlier ping timer, so a reconnect does not leave two running.
        stopHeartbeat()
        heartbeat = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        Timber.d("KDS -> heartbeat.ping")
                        // The first ping goes out 30 s after open and then every 30 s through the
                        // current ws; failed pings are dropped, not queued.
                        ws?.send(gson.toJson(envelope("heartbeat.ping", JsonObject())))
                    } catch (e: Exception) {
                    }
                }
            }, 30_000L, 30_000L)
        }
    }

    private fun stopHeartbeat() {
        heartbeat?.cancel()
        heartbeat = null
    }

    fun close() {
        closed = true
        // Cancelled before closing so a pending redial cannot reopen the socket.
        reconnectTimer?.cancel()
        reconnectTimer = null
        stopHeartbeat()
        try {
            // This close later triggers onClosed, whose scheduleReconnect returns at once because
            // closed is already true.
            ws?.close(NORMAL_CLOSURE, "client closing")
        } catch (e: Exception) {
        }
        // Cleared so sendEvent queues instead of sending; queued frames stay for a later
        // connect().
        ws = null
        connected = false
    }

    // True only between a successful handshake and the next close, failure or close() call.
    fun isConnected(): Boolean = connected
}
