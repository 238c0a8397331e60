/*
 * Stand-in for the POS back-end server (outside code that can't be had): a small HTTP server on
 * 127.0.0.1 that serves the endpoints the app calls from its own data folder.
 *
 * Data folder layout:
 *   pos/<dir>/pricing.json        POS configuration; pos.id is the posId, pos.data.activation_code
 *                                 the 6-digit activation code
 *   pos/<dir>/customers.json      customer list of that POS
 *   pos/<dir>/images/<imageId>    image files named in pos.images
 *   sw/<flavor>/<version>.apk     update files; every version found is in the update list
 *   received/                     written by the server: sales/<posId>/<ref>.json, backup/<posId>/<file>
 *
 * Routes:
 *   GET  /api/pos/pricing/{posId|code}       the POS configuration (unknown: 404 + NOT_FOUND body)
 *   GET  /api/pos/image/{posId}/{imageId}    image bytes
 *   GET  /api/pos/customers/{posId|code}     customer list
 *   POST /api/pos/salesimport/{posId}        stores the receipt, answers OK;<ref>;PROD|TEST_DEVICE
 *                                            (429 + Retry-After while rateLimit(...) is set)
 *   POST /backup/raw/{posId}/{file}          stores the (gunzipped) body
 *   GET  /api/pos/sw_version_list/{posId}    {"android":[versions...]}
 *   GET  /api/pos/sw/{flavor}/{version}      the APK file
 *
 * Command line: BackendServer <dataDir> [port]   (port 0 or none: a free port); prints the URL,
 * then takes lines on stdin: "ratelimit <seconds> [count]" (429 for the next count sales imports,
 * all of them without count), "ratelimit off", "requests" (every request seen), "quit".
 */
package net.landevan.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public class BackendServer {
    /** The body the app checks for when the back-end does not know the POS. */
    public static final String NOT_FOUND = "Kassaa ei löydy järjestelmästä";

    private final Path dataDir;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile int rateLimitSeconds;
    private volatile int rateLimitCount;

    public BackendServer(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) serving dataDir; returns its URL. */
    public static BackendServer start(Path dataDir, int port) throws IOException {
        BackendServer s = new BackendServer(dataDir);
        s.listen(port);
        return s;
    }

    public String listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The next `count` salesimport requests answer 429 with Retry-After: seconds (count 0 clears). */
    public void rateLimit(int seconds, int count) {
        rateLimitSeconds = seconds;
        rateLimitCount = count;
    }

    /** Every request seen, as "METHOD path status", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The receipts stored for posId, oldest first. */
    public List<String> receipts(String posId) throws IOException {
        List<String> rc = new ArrayList<>();
        Path dir = dataDir.resolve("received/sales").resolve(posId);
        if (!Files.isDirectory(dir)) return rc;
        for (Path p : sorted(dir)) rc.add(Files.readString(p, StandardCharsets.UTF_8));
        return rc;
    }

    /** The backup file stored for posId under name, or null. */
    public Path backup(String posId, String name) {
        Path p = dataDir.resolve("received/backup").resolve(posId).resolve(name);
        return Files.exists(p) ? p : null;
    }

    // --- requests ---

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] seg = path.substring(1).split("/");
        int status;
        try {
            if (method.equals("GET") && match(seg, "api", "pos", "pricing") && seg.length == 4) {
                JsonObject pos = findPos(seg[3]);
                status = pos == null ? notFound(ex) : sendFile(ex, posDir(pos).resolve("pricing.json"), "application/json; charset=utf-8");
            } else if (method.equals("GET") && match(seg, "api", "pos", "image") && seg.length == 5) {
                JsonObject pos = findPos(seg[3]);
                JsonObject image = pos == null ? null : findImage(pos, seg[4]);
                status = image == null ? notFound(ex)
                        : sendFile(ex, posDir(pos).resolve("images").resolve(seg[4]), str(image, "mimetype", "application/octet-stream"));
            } else if (method.equals("GET") && match(seg, "api", "pos", "customers") && seg.length == 4) {
                JsonObject pos = findPos(seg[3]);
                Path f = pos == null ? null : posDir(pos).resolve("customers.json");
                status = pos == null ? notFound(ex)
                        : Files.exists(f) ? sendFile(ex, f, "application/json; charset=utf-8") : send(ex, 200, "[]", "application/json");
            } else if (method.equals("POST") && match(seg, "api", "pos", "salesimport") && seg.length == 4) {
                status = salesImport(ex, seg[3]);
            } else if (method.equals("POST") && match(seg, "backup", "raw") && seg.length == 4) {
                status = backupUpload(ex, seg[2], seg[3]);
            } else if (method.equals("GET") && match(seg, "api", "pos", "sw_version_list") && seg.length == 4) {
                status = findPos(seg[3]) == null ? notFound(ex) : send(ex, 200, versionList(), "application/json");
            } else if (method.equals("GET") && match(seg, "api", "pos", "sw") && seg.length == 5 && safe(seg[3]) && safe(seg[4])) {
                status = sendFile(ex, dataDir.resolve("sw").resolve(seg[3]).resolve(seg[4] + ".apk"), "application/vnd.android.package-archive");
            } else {
                status = send(ex, 404, "no route " + method + " " + path, "text/plain");
            }
        } catch (Exception e) {
            status = send(ex, 500, "error: " + e, "text/plain");
        }
        requests.add(method + " " + path + " " + status);
    }

    private int salesImport(HttpExchange ex, String posId) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject pos = findPos(posId);
        if (pos == null || !posId.equals(str(pos, "id", null))) return notFound(ex);
        synchronized (this) {
            if (rateLimitCount > 0) {
                rateLimitCount--;
                ex.getResponseHeaders().set("Retry-After", Integer.toString(rateLimitSeconds));
                return send(ex, 429, "Too Many Requests", "text/plain");
            }
        }
        String json = new String(body, StandardCharsets.UTF_8);
        try {
            if (!JsonParser.parseString(json).isJsonObject()) throw new IllegalArgumentException("not an object");
        } catch (Exception e) {
            return send(ex, 400, "ERROR;invalid receipt", "text/plain");
        }
        Path dir = dataDir.resolve("received/sales").resolve(posId);
        String ref;
        synchronized (this) {
            Files.createDirectories(dir);
            ref = Integer.toString(count(dir) + 1);
            Files.write(dir.resolve(String.format("%08d.json", Integer.parseInt(ref))), body);
        }
        JsonObject data = pos.getAsJsonObject("data");
        boolean test = data != null && data.has("test_device") && data.get("test_device").getAsBoolean();
        return send(ex, 200, "OK;" + ref + ";" + (test ? "TEST_DEVICE" : "PROD"), "text/plain");
    }

    private int backupUpload(HttpExchange ex, String posId, String name) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        byte[] body = in.readAllBytes();
        if (findPos(posId) == null || !safe(name)) return notFound(ex);
        Path dir = dataDir.resolve("received/backup").resolve(posId);
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), body);
        return send(ex, 200, "OK", "text/plain");
    }

    private String versionList() throws IOException {
        List<String> versions = new ArrayList<>();
        Path sw = dataDir.resolve("sw");
        if (Files.isDirectory(sw)) {
            for (Path flavor : sorted(sw)) {
                if (!Files.isDirectory(flavor)) continue;
                for (Path apk : sorted(flavor)) {
                    String n = apk.getFileName().toString();
                    if (n.endsWith(".apk") && !versions.contains(n)) versions.add(n.substring(0, n.length() - 4));
                }
            }
        }
        versions.sort(BackendServer::compareVersions);
        JsonArray arr = new JsonArray();
        versions.forEach(arr::add);
        JsonObject o = new JsonObject();
        o.add("android", arr);
        return o.toString();
    }

    // --- data folder ---

    /** The pos object of the configuration whose pos.id or pos.data.activation_code is key, or null. */
    private JsonObject findPos(String key) throws IOException {
        Path posRoot = dataDir.resolve("pos");
        if (!Files.isDirectory(posRoot)) return null;
        for (Path dir : sorted(posRoot)) {
            Path f = dir.resolve("pricing.json");
            if (!Files.exists(f)) continue;
            JsonObject pos = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("pos");
            if (pos == null) continue;
            pos.addProperty("_dir", dir.getFileName().toString());
            JsonObject data = pos.getAsJsonObject("data");
            if (key.equals(str(pos, "id", null)) || (data != null && key.equals(str(data, "activation_code", null))))
                return pos;
        }
        return null;
    }

    private JsonObject findImage(JsonObject pos, String imageId) {
        JsonArray images = pos.getAsJsonArray("images");
        if (images == null) return null;
        for (JsonElement e : images)
            if (imageId.equals(str(e.getAsJsonObject(), "id", null))) return e.getAsJsonObject();
        return null;
    }

    private Path posDir(JsonObject pos) {
        return dataDir.resolve("pos").resolve(pos.get("_dir").getAsString());
    }

    // --- helpers ---

    private static boolean match(String[] seg, String... prefix) {
        if (seg.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (!seg[i].equals(prefix[i])) return false;
        return true;
    }

    private static boolean safe(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && !name.contains("/") && !name.contains("\\");
    }

    private static String str(JsonObject o, String key, String dflt) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsString();
    }

    private static List<Path> sorted(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().toList();
        }
    }

    private static int count(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return (int) s.count();
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[.-]"), y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    private static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, NOT_FOUND, "text/plain; charset=utf-8");
    }

    private static int send(HttpExchange ex, int status, String body, String type) throws IOException {
        return send(ex, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static int send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private static int sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) return send(ex, 404, "no file " + file.getFileName(), "text/plain");
        return send(ex, 200, Files.readAllBytes(file), type);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <dataDir> [port]");
            System.exit(2);
        }
        BackendServer s = start(new File(args[0]).toPath(), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "ratelimit" -> {
                    if (w[1].equals("off")) s.rateLimit(0, 0);
                    else s.rateLimit(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : Integer.MAX_VALUE);
                    System.out.println("ratelimit " + w[1]);
                }
                case "requests" -> s.requests().forEach(System.out::println);
                case "quit" -> {
                    s.stop();
                    return;
                }
                case "" -> { }
                default -> System.out.println("unknown command: " + line);
            }
            System.out.flush();
        }
        // stdin closed (e.g. started in the background): keep serving until killed
        Thread.currentThread().join();
    }
}
