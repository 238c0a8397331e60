// A stand-in for the hub (hub2), the server that commands the POS machines: outside code that can't
// be had. A small gRPC server on 127.0.0.1 serving hub2.Hub2/Connect: it accepts each device's
// stream, answers the registration with a RegistrationAck naming this node, records what the device
// sends (registration, logs, telemetry, command responses, heartbeats) and sends the commands a run
// or a test gives it. Run alone: main([port [node]]) prints what arrives and reads commands from
// standard input, one a line: "<command_type> [data]".
package net.landevan.pos.stubs.hub

import com.google.protobuf.Any
import io.grpc.InsecureServerCredentials
import io.grpc.MethodDescriptor
import io.grpc.Server
import io.grpc.ServerServiceDefinition
import io.grpc.okhttp.OkHttpServerBuilder
import io.grpc.protobuf.lite.ProtoLiteUtils
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver
import net.landevan.pos.hub2.proto.Command
import net.landevan.pos.hub2.proto.CommandData
import net.landevan.pos.hub2.proto.CommandResponse
import net.landevan.pos.hub2.proto.DeviceMessage
import net.landevan.pos.hub2.proto.DeviceRegistration
import net.landevan.pos.hub2.proto.HubMessage
import net.landevan.pos.hub2.proto.LogEntry
import net.landevan.pos.hub2.proto.RegistrationAck
import net.landevan.pos.hub2.proto.Telemetry
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class HubStandIn(val node: String = "standin", port: Int = 0, private val out: (String) -> Unit = {}) : AutoCloseable {

    val registrations = LinkedBlockingQueue<DeviceRegistration>()
    val responses = LinkedBlockingQueue<CommandResponse>()
    val logs = LinkedBlockingQueue<LogEntry>()
    val telemetry = LinkedBlockingQueue<Telemetry>()
    val heartbeats = AtomicInteger()

    private val devices = CopyOnWriteArrayList<StreamObserver<HubMessage>>()

    private val connect: MethodDescriptor<DeviceMessage, HubMessage> =
        MethodDescriptor.newBuilder<DeviceMessage, HubMessage>()
            .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
            .setFullMethodName("hub2.Hub2/Connect")
            .setRequestMarshaller(ProtoLiteUtils.marshaller(DeviceMessage.getDefaultInstance()))
            .setResponseMarshaller(ProtoLiteUtils.marshaller(HubMessage.getDefaultInstance()))
            .build()

    private val server: Server = OkHttpServerBuilder
        .forPort(InetSocketAddress("127.0.0.1", port), InsecureServerCredentials.create())
        .addService(ServerServiceDefinition.builder("hub2.Hub2")
            .addMethod(connect, ServerCalls.asyncBidiStreamingCall { down -> DeviceStream(down) })
            .build())
        .build()
        .start()

    val port: Int get() = (server.listenSockets.first() as InetSocketAddress).port
    val address: String get() = "127.0.0.1:$port"
    val deviceCount: Int get() = devices.size

    // One device's stream; commands reach it only after it registered.
    private inner class DeviceStream(private val down: StreamObserver<HubMessage>) : StreamObserver<DeviceMessage> {
        override fun onNext(msg: DeviceMessage) {
            out("$node <- ${msg.messageCase}: $msg")
            when (msg.messageCase) {
                DeviceMessage.MessageCase.REGISTRATION -> {
                    registrations.add(msg.registration)
                    synchronized(down) { down.onNext(HubMessage.newBuilder().setRegistrationAck(RegistrationAck.newBuilder().setNode(node)).build()) }
                    devices.add(down)
                }
                DeviceMessage.MessageCase.COMMAND_RESPONSE -> responses.add(msg.commandResponse)
                DeviceMessage.MessageCase.LOG_ENTRY -> logs.add(msg.logEntry)
                DeviceMessage.MessageCase.TELEMETRY -> telemetry.add(msg.telemetry)
                DeviceMessage.MessageCase.HEARTBEAT -> heartbeats.incrementAndGet()
                else -> {}
            }
        }
        override fun onError(t: Throwable) { devices.remove(down); out("$node: device stream ended: ${t.message}") }
        override fun onCompleted() { devices.remove(down); synchronized(down) { down.onCompleted() } }
    }

    /** Sends a command to every registered device; returns how many got it. */
    fun send(command: Command): Int {
        val msg = HubMessage.newBuilder().setCommand(command).build()
        devices.forEach { d -> synchronized(d) { d.onNext(msg) } }
        return devices.size
    }

    /** A command as the hub builds it: CommandData bytes in the Any payload. */
    fun command(type: String, data: CommandData = CommandData.getDefaultInstance(), metadata: Map<String, String> = emptyMap()): Command =
        Command.newBuilder()
            .setCommandId(UUID.randomUUID().toString())
            .setCommandType(type)
            .setPayload(Any.newBuilder().setTypeUrl("type.googleapis.com/hub2.CommandData").setValue(data.toByteString()))
            .putAllMetadata(metadata)
            .build()

    override fun close() {
        server.shutdownNow().awaitTermination()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val hub = HubStandIn(args.getOrElse(1) { "standin" }, args.getOrNull(0)?.toInt() ?: 50051) { println(it) }
            println("hub stand-in on ${hub.address}")
            generateSequence(::readLine).forEach { line ->
                val parts = line.trim().split(" ", limit = 2)
                if (parts[0].isEmpty()) return@forEach
                val data = CommandData.newBuilder().setData(parts.getOrElse(1) { "" }).build()
                println("sent ${parts[0]} to ${hub.send(hub.command(parts[0], data))} device(s)")
            }
            hub.close()
        }
    }
}
