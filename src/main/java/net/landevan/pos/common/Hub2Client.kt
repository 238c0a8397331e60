package net.landevan.pos.common

import com.google.protobuf.Timestamp
import io.grpc.CallOptions
import io.grpc.ManagedChannel
import io.grpc.MethodDescriptor
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.protobuf.lite.ProtoLiteUtils
import io.grpc.stub.ClientCalls
import io.grpc.stub.StreamObserver
import net.landevan.pos.hub2.proto.Command
import net.landevan.pos.hub2.proto.CommandResponse
import net.landevan.pos.hub2.proto.DeviceMessage
import net.landevan.pos.hub2.proto.DeviceRegistration
import net.landevan.pos.hub2.proto.Heartbeat
import net.landevan.pos.hub2.proto.HubMessage
import net.landevan.pos.hub2.proto.LogEntry
import net.landevan.pos.hub2.proto.LogLevel
import net.landevan.pos.hub2.proto.Telemetry
import timber.log.Timber
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The hub (hub2) link: one bidirectional gRPC stream, DeviceMessage up and HubMessage down.
 * Registration goes first on every stream; the hub's RegistrationAck makes the link connected.
 * Commands run one at a time and each answer goes back as a CommandResponse. When a stream ends
 * or cannot be opened the next attempt goes to the other address, so a dead primary falls back to
 * the backup.
 */
class Hub2Client(
    private val primaryAddr: String,
    private val backupAddr: String,
    private val hub2Id: String,
    private val attrs: Map<String, String>,
    private val readToken: () -> String?,
    private val onCommand: (Command) -> CommandResponse,
    private val onConnect: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val heartbeatMs: Long = 30_000L,
    private val retryMs: Long = 5_000L,
    private val ackTimeoutMs: Long = 10_000L,
) {
    companion object {
        /** hub2.Hub2/Connect, written by hand with the lite marshallers. */
        val CONNECT: MethodDescriptor<DeviceMessage, HubMessage> =
            MethodDescriptor.newBuilder<DeviceMessage, HubMessage>()
                .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
                .setFullMethodName(MethodDescriptor.generateFullMethodName("hub2.Hub2", "Connect"))
                .setRequestMarshaller(ProtoLiteUtils.marshaller(DeviceMessage.getDefaultInstance()))
                .setResponseMarshaller(ProtoLiteUtils.marshaller(HubMessage.getDefaultInstance()))
                .build()
    }

    @Volatile var isConnected: Boolean = false
        private set
    @Volatile var connectedNode: String? = null
        private set

    @Volatile private var running = false
    private var linkThread: Thread? = null
    // Guards the upstream observer: gRPC observers are not thread-safe and registration must go
    // out before anything else on a new stream.
    private val lock = Any()
    private var upstream: StreamObserver<DeviceMessage>? = null
    @Volatile private var channel: ManagedChannel? = null
    private var commands: ExecutorService? = null

    fun start() {
        if (running) return
        running = true
        commands = Executors.newSingleThreadExecutor { r -> Thread(r, "hub2-cmd").apply { isDaemon = true } }
        linkThread = Thread({ linkLoop() }, "hub2-link").apply {
            isDaemon = true
            start()
        }
    }

    /** Ends the stream without calling onDisconnect. */
    fun stop() {
        running = false
        channel?.shutdownNow()
        linkThread?.interrupt()
        linkThread?.join(2000)
        linkThread = null
        commands?.shutdownNow()
        commands = null
    }

    fun sendLog(level: LogLevel, message: String, fields: Map<String, String> = emptyMap()) {
        send(DeviceMessage.newBuilder().setLogEntry(
            LogEntry.newBuilder().setLevel(level).setMessage(message).putAllFields(fields).setTimestamp(nowTimestamp())
        ).build())
    }

    fun sendTelemetry(fields: Map<String, String> = emptyMap(), payload: String) {
        send(DeviceMessage.newBuilder().setTelemetry(
            Telemetry.newBuilder().putAllFields(fields).setPayload(payload).setTimestamp(nowTimestamp())
        ).build())
    }

    fun nowTimestamp(): Timestamp {
        val ms = System.currentTimeMillis()
        return Timestamp.newBuilder().setSeconds(ms / 1000).setNanos(((ms % 1000) * 1_000_000).toInt()).build()
    }

    // ── LINK ─────────────────────────────────────────────────────────────────

    // Primary first, then alternate after every stream that ends, with a pause between tries.
    private fun linkLoop() {
        var addr = primaryAddr
        while (running) {
            try {
                session(addr)
            } catch (e: Exception) {
                Timber.w(e, "hub2 session $addr")
            }
            if (!running) break
            addr = if (addr == primaryAddr) backupAddr else primaryAddr
            try { Thread.sleep(retryMs) } catch (e: InterruptedException) { break }
        }
    }

    // One stream: register, then heartbeat until the stream ends. The hub has ackTimeoutMs to
    // accept the registration.
    private fun session(addr: String) {
        Timber.i("hub2 connecting to $addr")
        val ch = OkHttpChannelBuilder.forTarget(addr).usePlaintext().build()
        channel = ch
        val ended = CountDownLatch(1)
        try {
            val down = object : StreamObserver<HubMessage> {
                override fun onNext(msg: HubMessage) {
                    when {
                        msg.hasRegistrationAck() -> connected(msg.registrationAck.node.ifEmpty { addr })
                        msg.hasCommand() -> commands?.execute { runCommand(msg.command) }
                    }
                }
                override fun onError(t: Throwable) { Timber.w("hub2 stream $addr: ${t.message}"); ended.countDown() }
                override fun onCompleted() { Timber.i("hub2 stream $addr closed by hub"); ended.countDown() }
            }
            val registration = DeviceRegistration.newBuilder()
                .setDeviceId(hub2Id)
                .setToken(readToken() ?: "")
                .putAllAttributes(attrs)
                .build()
            synchronized(lock) {
                val up = ClientCalls.asyncBidiStreamingCall(ch.newCall(CONNECT, CallOptions.DEFAULT), down)
                up.onNext(DeviceMessage.newBuilder().setRegistration(registration).build())
                upstream = up
            }
            val startedAt = System.currentTimeMillis()
            var lastBeat = startedAt
            while (running && !ended.await(200, TimeUnit.MILLISECONDS)) {
                val now = System.currentTimeMillis()
                if (!isConnected && now - startedAt >= ackTimeoutMs) {
                    Timber.w("hub2 $addr: no registration ack")
                    break
                }
                if (isConnected && now - lastBeat >= heartbeatMs) {
                    lastBeat = now
                    send(DeviceMessage.newBuilder().setHeartbeat(Heartbeat.newBuilder().setTimestamp(nowTimestamp())).build())
                }
            }
        } finally {
            synchronized(lock) { upstream = null }
            ch.shutdownNow()
            disconnected()
        }
    }

    private fun connected(node: String) {
        connectedNode = node
        isConnected = true
        Timber.i("hub2 connected: $node")
        try { onConnect() } catch (e: Exception) { Timber.e(e, "hub2 onConnect") }
    }

    // Only a link that was up reports the loss, and stop() reports nothing.
    private fun disconnected() {
        if (!isConnected) return
        isConnected = false
        connectedNode = null
        Timber.i("hub2 disconnected")
        if (running) try { onDisconnect() } catch (e: Exception) { Timber.e(e, "hub2 onDisconnect") }
    }

    private fun runCommand(cmd: Command) {
        val response = try { onCommand(cmd) } catch (e: Exception) { Timber.e(e, "hub2 command"); return }
        send(DeviceMessage.newBuilder().setCommandResponse(response).build())
    }

    // Messages sent while no stream is open are dropped.
    private fun send(msg: DeviceMessage) {
        synchronized(lock) {
            val up = upstream ?: return
            try { up.onNext(msg) } catch (e: Exception) { Timber.w(e, "hub2 send") }
        }
    }
}
