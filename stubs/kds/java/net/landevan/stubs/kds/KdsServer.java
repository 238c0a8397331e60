/*
 * Stand-in for the kitchen display (KDS) server (outside code that can't be had): a small
 * WebSocket server on 127.0.0.1 speaking the `kds-v1` sub-protocol that runtime/KdsClient speaks.
 *
 * Frames both ways are JSON envelopes {type, payload, timestamp, message_id}. The server records
 * every event the POS sends (order events), answers heartbeat.ping with heartbeat.pong and an
 * unreadable frame with message.error; on demand it sends order.bumped {order_id[, item_id]} or
 * message.error {error_code, message}, and drops the connection (no close frame).
 *
 * Command line: KdsServer [port]   (port 0 or none: a free port); prints the URL, every event
 * received ("<- {...}"), and takes lines on stdin: "bump <orderId> [itemId]",
 * "error <code> [message]", "drop", "events", "quit"; it ends with its stdin.
 */
package net.landevan.stubs.kds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class KdsServer extends WebSocketServer {
    public static final String PROTOCOL = "kds-v1";

    private final List<JsonObject> events = new ArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicInteger pings = new AtomicInteger();
    private final AtomicInteger connects = new AtomicInteger();
    /** Called with each recorded event (the main() prints them). */
    public volatile Consumer<JsonObject> onEvent = e -> { };

    public KdsServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                List.of(new Draft_6455(Collections.<IExtension>emptyList(),
                        Collections.<IProtocol>singletonList(new Protocol(PROTOCOL)))));
        setReuseAddr(true);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) and waits until it listens. */
    public static KdsServer start(int port) throws InterruptedException {
        KdsServer s = new KdsServer(port);
        s.start();
        if (!s.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("KDS stand-in did not start");
        return s;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // --- what the server saw ---

    /** Every event the POS sent except heartbeats, oldest first (whole envelopes). */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Waits until at least count events are recorded; returns them all (fewer on timeout). */
    public List<JsonObject> awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end)
                events.wait(Math.max(1, end - System.currentTimeMillis()));
            return new ArrayList<>(events);
        }
    }

    /** Waits until at least n connections were opened since start; true if they were. */
    public boolean awaitConnects(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (connects.get() < n && System.currentTimeMillis() < end) Thread.sleep(20);
        return connects.get() >= n;
    }

    public int connectionCount() {
        return getConnections().size();
    }

    public int pings() {
        return pings.get();
    }

    // --- what the server sends ---

    /** order.bumped {order_id} to every client. */
    public void bump(String orderId) {
        bump(orderId, null);
    }

    /** order.bumped {order_id, item_id} to every client (a per-item bump). */
    public void bump(String orderId, String itemId) {
        JsonObject p = new JsonObject();
        p.addProperty("order_id", orderId);
        if (itemId != null) p.addProperty("item_id", itemId);
        broadcast(envelope("order.bumped", p).toString());
    }

    /** message.error {error_code, message} to every client. */
    public void error(String code, String message) {
        broadcast(envelope("message.error", errorPayload(code, message)).toString());
    }

    /** Drops every connection without a close frame, as a lost network would. */
    public void drop() {
        for (WebSocket c : getConnections()) c.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
    }

    // --- WebSocketServer ---

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        connects.incrementAndGet();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject env;
        try {
            env = JsonParser.parseString(message).getAsJsonObject();
            if (!env.has("type") || env.get("type").isJsonNull()) throw new IllegalArgumentException("no type");
        } catch (Exception e) {
            conn.send(envelope("message.error", errorPayload("invalid_message", "cannot read frame: " + e.getMessage())).toString());
            return;
        }
        if (env.get("type").getAsString().equals("heartbeat.ping")) {
            pings.incrementAndGet();
            conn.send(envelope("heartbeat.pong", new JsonObject()).toString());
            return;
        }
        synchronized (events) {
            events.add(env);
            events.notifyAll();
        }
        onEvent.accept(env);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
        System.err.println("KDS stand-in: " + ex);
    }

    private static JsonObject errorPayload(String code, String message) {
        JsonObject p = new JsonObject();
        p.addProperty("error_code", code);
        if (message != null) p.addProperty("message", message);
        return p;
    }

    private static JsonObject envelope(String type, JsonObject payload) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.add("payload", payload);
        e.addProperty("timestamp", f.format(new Date()));
        e.addProperty("message_id", UUID.randomUUID().toString());
        return e;
    }

    public static void main(String[] args) throws Exception {
        KdsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.onEvent = e -> {
            System.out.println("<- " + e);
            System.out.flush();
        };
        System.out.println(s.url());
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            switch (w[0]) {
                case "bump" -> s.bump(w[1], w.length > 2 ? w[2] : null);
                case "error" -> s.error(w[1], w.length > 2 ? w[2] : null);
                case "drop" -> s.drop();
                case "events" -> s.events().forEach(System.out::println);
                case "quit" -> {
                    s.shutdown();
                    return;
                }
                case "" -> { }
                default -> System.out.println("unknown command: " + line);
            }
            System.out.flush();
        }
        // stdin closed: the stand-in ends with it
        s.shutdown();
    }
}
