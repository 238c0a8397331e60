/*
 * Connects the POS app to a remote hub through one Hub2Client, which is built in init with ids
 * from settings and callbacks into this class. Outbound traffic goes through that client: app logs
 * and telemetry, table state, an audit line for each remote op, and Flutter logcat output read on
 * a daemon thread under a per-second cap. Inbound commands arrive through the onCommand callback
 * at handleCommand. It sends each one to the UI as an mq event, to PosServices, or to an action
 * helper, and always returns a CommandResponse. start() starts the hub and then log forwarding,
 * and stop() undoes them in reverse order; the forwarding flag and the logcat process are shared
 * between the caller's thread and the forwarding thread.
 */
package net.landevan.pos.runtime

import android.os.Build
import android.util.Base64
import com.google.gson.Gson
import com.google.protobuf.Any
import com.google.protobuf.StringValue
import net.landevan.pos.common.Actions
import net.landevan.pos.common.Hub2Client
import net.landevan.pos.common.Nightly
import net.landevan.pos.common.PosServices
import net.landevan.pos.common.Settings
import net.landevan.pos.common.Transmit
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.data.PosEventName
import net.landevan.pos.common.data.QueueMsg
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.module.Telemetry
import net.landevan.pos.common.module.Update
import net.landevan.pos.hub2.proto.Command
import net.landevan.pos.hub2.proto.CommandData
import net.landevan.pos.hub2.proto.CommandResponse
import net.landevan.pos.hub2.proto.LogLevel
import timber.log.Timber

/**
 * Implements IMq on top of the single hub client created in init; every publish path and command
 * reply uses that same instance.
 */
class Mq(private val appState: IState) : IMq {

    /**
     * One Gson instance serves token parsing, the queue-message round trips, op argument parsing
     * and the JSON replies.
     */
    private val gson = Gson()

    private val hub: Hub2Client

    /**
     * Guards against starting forwarding twice, and both loops in forwardLogcatLoop poll it;
     * clearing it ends the loop at the next line read or retry check.
     */
    @Volatile private var forwardingLogs: Boolean = false
    // volatile: set by the forwarding thread, cleared by stopFlutterLogForwarding.
    @Volatile private var logcatProcess: Process? = null
    /**
     * Kept so stopFlutterLogForwarding can interrupt the thread while it is in the two-second
     * retry sleep.
     */
    private var logcatThread: Thread? = null
    // Log rate cap: max lines per second forwarded to the hub
    private val maxLinesPerWindow = 20
    /**
     * Together with maxLinesPerWindow this gives a window of 1000 ms holding at most 20 forwarded
     * lines.
     */
    private val windowMs = 1000L
    /**
     * Starts at 0, so the first forwarded line always opens a fresh window, because now minus 0 is
     * at least 1000.
     */
    private var windowStart = 0L
    private var windowCount = 0
    /**
     * Counts the lines refused in the current window; the total is reported once, when the next
     * window opens.
     */
    private var droppedInWindow = 0

    /**
     * Builds the hub identity and the client once per Mq instance; the connection itself does not
     * open until start() is called.
     */
    init {
        val prefs = appState.getSettings()
        // A safe cast: when the settings object is not a Settings, both hub addresses fall back to
        // the literal defaults.
        val sAppState = prefs as? Settings
        val posId = prefs.posId
        // With posId "12" the id is "pos-android-12"; with no posId the device serial is used in
        // its place, so the id stays stable per device.
        val hub2Id = if (posId != null) "pos-android-$posId" else "pos-android-${Build.SERIAL}"
        val attrs = mapOf("platform" to "android", "serial" to Build.SERIAL)
        // The token is read lazily through readHubToken each time the client asks for it. Connect
        // and disconnect both post a UI message and then report status to the app.
        hub = Hub2Client(
            primaryAddr = sAppState?.hub2PrimaryAddr ?: "hub1.corvo.example:50051",
            backupAddr = sAppState?.hub2BackupAddr ?: "hub2.corvo.example:50051",
            hub2Id = hub2Id,
            attrs = attrs,
            readToken = { readHubToken() },
            onCommand = { cmd -> handleCommand(cmd) },
            onConnect = { appState.posMessage("success", "Corvo-yhteys", "Yhteys Corvoon OK"); appState.reportStatus() },
            onDisconnect = { appState.posMessage("error", "Corvo-yhteys", "Yhteys Corvoon katkennut"); appState.reportStatus() }
        )
    }

    /**
     * Mirror only the slice of the pricing JSON that is needed, {"tokens":{"hub":...}}; Gson
     * ignores every other field.
     */
    private data class HubTokens(val hub: String? = null, val auth: String? = null)
    private data class PricingTokensRoot(val tokens: HubTokens? = null)

    /**
     * Returns null when no pricing is stored, when the tokens or hub key is absent, or when
     * parsing throws; parse failures are logged and never propagate to the hub client.
     */
    private fun readHubToken(): String? {
        return try {
            val pricing = Settings.pricingAsString(appState.getDatabase()) ?: return null
            val root = gson.fromJson(pricing, PricingTokensRoot::class.java)
            root?.tokens?.hub
        } catch (e: Exception) {
            Timber.e(e, "hub2 failed to read hub token from pricing")
            null
        }
    }

    // IMq publish paths
    override fun publishLog(message: String) {
        // An unset posId is sent as an empty pos_id field, not omitted.
        val posId = appState.getSettings().posId
        hub.sendLog(LogLevel.LOG_INFO, message, mapOf("pos_id" to (posId ?: "")))
    }
    /**
     * The table id and state travel as fields, and the receipt is sent as the telemetry payload.
     */
    override fun publishTableState(state: String, table: String, receipt: String) {
        hub.sendTelemetry(mapOf("table_id" to table, "state" to state), receipt)
    }
    /**
     * queueName appears only as a field on an info-level hub log line.
     */
    override fun publishDirect(queueName: String, message: String) {
        val posId = appState.getSettings().posId
        hub.sendLog(LogLevel.LOG_INFO, message, mapOf("queue" to queueName, "pos_id" to (posId ?: "")))
    }
    /**
     * Reflects the live hub connection, so the result can change between calls.
     */
    override fun getStatus(): Boolean = hub.isConnected
    override fun getConnectedNode(): String? = hub.connectedNode

    // ── TELEMETRY ────────────────────────────────────────────────────────────
    // Sends telemetry data through the hub connection.
    fun sendTelemetry(jsonData: String) {
        // Sends the JSON string as the payload with no extra fields.
        hub.sendTelemetry(payload = jsonData)
    }

    /**
     * Forwarding may start before the hub connects; forwardLogcatLine discards lines until
     * hub.isConnected is true.
     */
    fun start() {
        hub.start()
        startFlutterLogForwarding()
    }

    /**
     * Forwarding is stopped first, so the reader thread stops producing lines before the hub
     * client shuts down.
     */
    fun stop() {
        stopFlutterLogForwarding()
        hub.stop()
    }

    // ── FLUTTER LOG FORWARDING ───────────────────────────────────────────────
    // Reads Flutter engine output via logcat (tag "flutter", our own pid only)
    // and forwards it to the hub. A 20 lines/sec rate cap drops the rest, with
    // a dropped-count summary.
    private fun logFields(): Map<String, String> {
        // Built per line, so a posId set after start is picked up without restarting forwarding.
        val posId = appState.getSettings().posId ?: ""
        return mapOf("pos_id" to posId, "source" to "flutter")
    }

    /**
     * The flag is set before the thread starts, so the loop condition is true on its first check
     * and a second call returns early.
     */
    fun startFlutterLogForwarding() {
        if (forwardingLogs) return
        forwardingLogs = true
        logcatThread = Thread({ forwardLogcatLoop() }, "flutter-log-forward").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Destroying the logcat process ends the blocked readLine, either with null or with an
     * exception. The interrupt breaks the retry sleep, so the thread exits promptly.
     */
    fun stopFlutterLogForwarding() {
        forwardingLogs = false
        logcatProcess?.destroy()
        logcatProcess = null
        logcatThread?.interrupt()
        logcatThread = null
    }

    /**
     * The outer loop restarts logcat after it exits or fails to start, and the inner loop reads
     * its lines. The arguments ask for tag-format output from this process's pid only: the flutter
     * tag at verbose level, with every other tag silenced.
     */
    private fun forwardLogcatLoop() {
        val myPid = android.os.Process.myPid()
        while (forwardingLogs) {
            try {
                val process = ProcessBuilder(
                    "logcat", "-v", "tag", "--pid=$myPid", "flutter:V", "*:S"
                ).redirectErrorStream(true).start()
                // Stored so the stopping thread can destroy the process while this thread is
                // blocked reading it.
                logcatProcess = process
                process.inputStream.bufferedReader().use { reader ->
                    while (forwardingLogs) {
                        // End of stream, for example after destroy or a logcat exit, drops to the
                        // retry check below.
                        val line = reader.readLine() ?: break
                        forwardLogcatLine(line)
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "flutter log forward")
            }
            // logcat ended or couldn't start — retry shortly while still enabled
            if (!forwardingLogs) break
            // An interrupt during the pause is treated as a stop request and ends the loop.
            try { Thread.sleep(2000) } catch (e: InterruptedException) { break }
        }
    }

    private fun forwardLogcatLine(line: String) {
        if (!hub.isConnected) return
        val now = System.currentTimeMillis()
        if (now - windowStart >= windowMs) {
            if (droppedInWindow > 0)
                hub.sendLog(LogLevel.LOG_DEBUG, "flutter: … $droppedInWindow line(s) dropped (rate limit)", logFields())
            windowStart = now; windowCount = 0; droppedInWindow = 0
        }
        if (windowCount >= maxLinesPerWindow) { droppedInWindow++; return }
        windowCount++
        hub.sendLog(LogLevel.LOG_DEBUG, line, logFields())
    }

    // ── COMMAND HANDLER ──────────────────────────────────────────────────────

    // Dispatches a hub command: pos.* to the POS UI, op.* to PosServices, the rest to the queue handlers.
    internal fun handleCommand(cmd: Command): CommandResponse {
        // data can be null, and each handler copes with that. Prefix checks run before exact
        // names, so "pos.alert" goes to handlePosCommand and never to "alert". Side-effect-only
        // commands answer success once their action returns, and any exception becomes an error
        // response carrying its message.
        val cmdType = cmd.commandType
        val data = extractCommandData(cmd)
        Timber.i("hub2 cmd: $cmdType")

        return try {
            when {
                cmdType.startsWith("pos.")  -> handlePosCommand(cmd, data)
                cmdType.startsWith("op.")   -> handleOpCommand(cmd, data)
                else -> when (cmdType) {
                    "quit"         -> { handleQuit();         success(cmd) }
                    "restart"      -> { handleRestart();      success(cmd) }
                    "reloadgui"    -> { handleReloadGui();    success(cmd) }
                    "liveupdate"   -> { handleLiveUpdate();   success(cmd) }
                    "request_reload"-> { handleRequestReload();success(cmd) }
                    "upload_logs"  -> { handleUploadLogs();   success(cmd) }
                    "upload_db"    -> { handleUploadDb();     success(cmd) }
                    "backup"       -> { handleBackup();       success(cmd) }
                    "teamviewer"   -> { handleTeamviewer();   success(cmd) }
                    "transmit"     -> { handleTransmit();     success(cmd) }
                    "nightly"      -> { handleNightly();      success(cmd) }
                    "updatepricing"-> { handleUpdatePricing();success(cmd) }
                    "notification_clear" -> { handleNotificationClear();success(cmd) }
                    "notification_add" -> handleNotification(cmd, data)
                    "screenshot"   -> handleScreenshot(cmd, data)
                    "ping"         -> handlePing(cmd)
                    "alert"        -> handleAlert(cmd, data)
                    "update"       -> handleUpdate(cmd, data)
                    else -> { Timber.w("hub2 unknown cmd: $cmdType"); error(cmd, "unknown command: $cmdType") }
                }
            }.also { Timber.i("hub2 cmd done: $cmdType success=${it.success}") }
        } catch (e: Exception) {
            // The error message falls back to "error" when the exception has none.
            Timber.e(e, "hub2 cmd failed: $cmdType")
            error(cmd, e.message ?: "error")
        }
    }

    // ── POS COMMANDS (pos.*) ─────────────────────────────────────────────────

    private fun handlePosCommand(cmd: Command, data: CommandData?): CommandResponse {
        // LinkedHashMap keeps "cmd" first and the rest in order. Empty proto strings are omitted
        // because proto3 uses empty as the unset default.
        val queueData = LinkedHashMap<String, String>()
        queueData["cmd"] = cmd.commandType
        data?.let {
            if (it.type.isNotEmpty())    queueData["type"]    = it.type
            if (it.data.isNotEmpty())    queueData["data"]    = it.data
            if (it.target.isNotEmpty())  queueData["target"]  = it.target
            if (it.version.isNotEmpty()) queueData["version"] = it.version
            if (it.guid.isNotEmpty())    queueData["guid"]    = it.guid
            if (it.time.isNotEmpty())    queueData["time"]    = it.time
            if (it.expires.isNotEmpty()) queueData["expires"] = it.expires
            if (it.html.isNotEmpty())    queueData["html"]    = it.html
        }

        // The payload is wrapped as {"Data": {...}} and parsed into QueueMsg, so the UI receives
        // it as an mq event.
        val queueMsg = gson.fromJson(gson.toJson(mapOf("Data" to queueData)), QueueMsg::class.java)
        // If the round trip yields null, the event is posted with null data.
        appState.posJson(PosEvent(ev = PosEventName.mq, data = queueMsg?.Data))
        return success(cmd)
    }

    // ── OP COMMANDS (op.*) ───────────────────────────────────────────────────
    // Routes an op command to the matching PosServices routine.
    private fun handleOpCommand(cmd: Command, data: CommandData?): CommandResponse {
        // Without services every op fails. Commands with nothing to return answer a plain success.
        // "businessday" answers a plain success when the service returns null. "file/get" needs a
        // concrete PosServices and otherwise errors. "files/list" falls back to appFiles(), and
        // "log/contents" defaults to 500 when args are not an integer.
        val services = appState.getPosServices() ?: return error(cmd, "PosServices not available")
        // The op arguments are the payload's data string, or empty when there is no payload.
        val args = data?.data ?: ""
        // For example, "op.tables/get" becomes "tables/get"; a type without the prefix would be
        // left unchanged.
        val r = cmd.commandType.removePrefix("op.")
        // The audit is sent before the op runs, so failing and unknown ops are still recorded;
        // file/put contents are replaced so the payload body is not logged.
        auditOp(cmd.commandType, if (r == "file/put") "(contents omitted)" else args)
        return when (r) {
            "reconfigure" -> if (services.reconfigure()) success(cmd) else error(cmd, "reconfigure failed")

            // access, identity & control
            "health"       -> jsonResult(cmd, services.health())
            "peripherals/status" -> jsonResult(cmd, services.peripheralsStatus())
            "log/get"      -> jsonResult(cmd, services.logGet(args))
            "info"         -> jsonResult(cmd, services.info())
            "config/get"   -> jsonResult(cmd, services.configGet())
            "businessday"  -> { val b = services.businessDay(args); if (b == null) success(cmd) else jsonResult(cmd, b) }
            "message"      -> { @Suppress("UNCHECKED_CAST") val t: HashMap<String, String> = (gson.fromJson(args, HashMap::class.java) as HashMap<String, String>?) ?: HashMap()
                                // args is a JSON object. If its "data" value is a string that
                                // starts with "{", that inner object supplies the fields;
                                // otherwise the outer object does. For example,
                                // {"data":"{\"type\":\"warn\",\"title\":\"T\"}"} gives type warn,
                                // title T and content "".
                                val dv = t["data"]
                                @Suppress("UNCHECKED_CAST")
                                val d: HashMap<String, String> = if (dv != null && dv.trimStart().startsWith("{")) (gson.fromJson(dv, HashMap::class.java) as HashMap<String, String>?) ?: t else t
                                // Missing keys default to type "info" and to an empty title and
                                // content.
                                services.message(d["type"] ?: "info", d["title"] ?: "", d["content"] ?: ""); success(cmd) }
            "display/test" -> jsonResult(cmd, services.displayTest(args))
            "nightly"      -> { services.nightly(); success(cmd) }

            // app & device power
            "device/restart"  -> { scheduleDeviceAction { services.deviceRestart() };  success(cmd) }
            "device/shutdown" -> { scheduleDeviceAction { services.deviceShutdown() }; success(cmd) }

            // backup, disk & files
            "db/backup"       -> jsonResult(cmd, services.dbBackup())
            "db/restore"      -> jsonResult(cmd, services.dbRestore(args))
            "run/vacuum"      -> { services.vacuum(); success(cmd) }
            "disk/space"      -> jsonResult(cmd, services.diskSpace())
            "disk/reclaim"    -> jsonResult(cmd, services.diskReclaim(args.trim().toBoolean()))
            "file/get"        -> (services as? PosServices)?.fileGet(args)?.let { jsonResult(cmd, it) } ?: error(cmd, "file/get unavailable")
            "file/put"        -> jsonResult(cmd, services.filePut(args))
            "file/remove"     -> jsonResult(cmd, services.removeFile(args))
            "files/list"      -> jsonResult(cmd, (services as? PosServices)?.listDir(args) ?: services.appFiles())

            // operations & data
            "run/cleanup"     -> { services.cleanup(); success(cmd) }
            "db/integrity"    -> jsonResult(cmd, services.dbIntegrity())
            "drawer/open"     -> jsonResult(cmd, services.drawerOpen())
            "orders/number"   -> jsonResult(cmd, services.ordersNumber())
            "orders/add"      -> { services.ordersAdd(args); success(cmd) }
            "orders/all"      -> jsonResult(cmd, services.ordersAll())
            "orders/clear"    -> { services.ordersClearOne(parseNum(args)); success(cmd) }
            "orders/clearall" -> { services.ordersClearAll(); success(cmd) }
            "print/test"      -> jsonResult(cmd, services.printTest(args))
            "posreport/all"   -> jsonResult(cmd, services.posReportAll())
            "posreport/show"  -> jsonResult(cmd, services.posReportShow())
            "posreport/debug" -> jsonResult(cmd, services.posReportDebug())
            "posreport/update"-> { services.posReportUpdate(args); success(cmd) }
            "report"               -> jsonResult(cmd, services.getReport() ?: "{}")
            "params"               -> jsonResult(cmd, services.params())
            "statusjson"           -> jsonResult(cmd, services.statusJson())
            "synccashiers"         -> { services.syncCashiers(args); success(cmd) }
            "tables/all"           -> jsonResult(cmd, services.tablesAll())
            "tables/delete"        -> jsonResult(cmd, services.tablesDelete(args))
            "tables/get"           -> jsonResult(cmd, services.tablesGet(args))
            "tables/lock"          -> { services.tablesLockOp(args); success(cmd) }
            "tables/unlock"        -> { services.tablesUnlockOp(args); success(cmd) }
            "tables/update"        -> { services.tablesUpdate(args); success(cmd) }
            "time"                 -> jsonResult(cmd, services.deviceTime())
            "transactions/post"    -> jsonResult(cmd, services.postTransaction(args))
            "telemetry"            -> jsonResult(cmd, services.telemetry())
            "net/probe"            -> jsonResult(cmd, services.netProbe(args))
            "network/status"       -> jsonResult(cmd, services.networkStatus())

            // raw data & EFT
            "sql/select"          -> jsonResult(cmd, services.sqlSelect(args))
            "sql/exec"            -> jsonResult(cmd, services.sqlExec(args))
            "eft/operation"       -> jsonResult(cmd, services.eftOperationOp(args))
            "eft/restart"         -> jsonResult(cmd, services.eftRestart())
            "log/contents"        -> jsonResult(cmd, services.logContents(args.trim().toIntOrNull() ?: 500))

            else -> error(cmd, "unknown op command: ${cmd.commandType}")
        }
    }

    // Audit trail for remote ops, sent through the hub log stream.
    private fun auditOp(cmd: String, args: String) {
        // Args are cut to 500 characters. node is empty while disconnected, and any failure is
        // only logged, so the op still runs.
        try {
            val posId = appState.getSettings().posId ?: ""
            hub.sendLog(LogLevel.LOG_INFO, "op", mapOf(
                "cmd" to cmd,
                "args" to args.take(500),
                "node" to (hub.connectedNode ?: ""),
                "pos_id" to posId,
            ))
        } catch (e: Exception) { Timber.w(e, "auditOp") }
    }

    // Device power/restart: ack fires before the action, so run it on a short delay.
    private fun scheduleDeviceAction(action: () -> Unit) {
        // Runs on a daemon thread after one second, and the handler returns success straight away.
        // The response therefore confirms scheduling, not the outcome; a failure appears only in
        // the local log.
        Thread {
            try { Thread.sleep(1000); action() } catch (e: Exception) { Timber.e(e, "device action") }
        }.apply { isDaemon = true; start() }
    }

    /**
     * A plain number like " 42 " gives 42. Otherwise the body is read as a JSON object: {"num": 7}
     * gives 7.0 from Gson's Double numbers, and so 7, while a missing num gives 0.
     */
    private fun parseNum(body: String): Long {
        body.trim().toLongOrNull()?.let { return it }
        @Suppress("UNCHECKED_CAST")
        val m = gson.fromJson(body, Map::class.java) as Map<String, Any>
        return (m["num"] as Double?)?.toLong() ?: 0L
    }

    // Build a success response carrying a JSON string (null as "null") as StringValue in the Any result.
    private fun jsonResult(cmd: Command, json: String?): CommandResponse {
        // Packs the StringValue bytes under its standard type URL, so the receiver can unpack the
        // Any as a StringValue; a null json becomes the literal text "null".
        val anyResult = Any.newBuilder()
            .setTypeUrl("type.googleapis.com/google.protobuf.StringValue")
            .setValue(StringValue.newBuilder().setValue(json ?: "null").build().toByteString())
            .build()
        // Unlike success(), this response carries a result payload.
        return CommandResponse.newBuilder()
            .setCommandId(cmd.commandId)
            .setSuccess(true)
            .setResult(anyResult)
            .setTimestamp(hub.nowTimestamp())
            .build()
    }

    /**
     * Answers in three parts: a PONG log line, then a telemetry snapshot of system info with the
     * cached app info added, then a plain success response.
     */
    private fun handlePing(cmd: Command): CommandResponse {
        hub.sendLog(LogLevel.LOG_INFO, "PONG")
        val t = Telemetry(appState.getSettings(), appState.getContext())
        val data = t.getSystemInfo()
        t.getCachedAppInfo(data, appState)
        hub.sendTelemetry(payload = gson.toJson(data))
        return success(cmd)
    }

    private fun handleAlert(cmd: Command, data: CommandData?): CommandResponse {
        // Values come from the payload first, with empty treated as missing, then from metadata,
        // then fall back to an empty string.
        val type = data?.type?.ifEmpty { null } ?: cmd.metadataMap["type"] ?: ""
        val alertData = data?.data?.ifEmpty { null } ?: cmd.metadataMap["data"] ?: ""
        // With no responder the alert becomes a local message, with the type defaulting to "info"
        // and an empty title. Otherwise it goes to the UI as an mq event, shaped like the pos.*
        // commands.
        val responder = appState._getPosResponder()
        if (responder == null) {
            appState.posMessage(type.ifEmpty { "info" }, "", alertData)
        } else {
            val queueData = mapOf("cmd" to "alert", "type" to type, "data" to alertData)
            val queueMsg = gson.fromJson(gson.toJson(mapOf("Data" to queueData)), QueueMsg::class.java)
            appState.posJson(PosEvent(ev = PosEventName.mq, data = queueMsg?.Data))
        }
        return success(cmd)
    }

    /**
     * Existing notifications are always cleared first, so an add replaces the stored set. A new
     * one is stored only when all five fields are non-empty, and the UI info is refreshed on every
     * path.
     */
    private fun handleNotification(cmd: Command, data: CommandData?): CommandResponse {
        appState.getDatabase().clearNotifications()
        if (data == null) { return success(cmd).also { appState.posGetInfo() } }
        val guid    = data.guid.ifEmpty { null }
        val type    = data.type.ifEmpty { null }
        val time    = data.time.ifEmpty { null }
        val expires = data.expires.ifEmpty { null }
        val html    = data.html.ifEmpty { null }
        if (guid != null && type != null && time != null && expires != null && html != null) {
            appState.getDatabase().addNotification(guid, type, time, expires, html)
        }
        appState.posGetInfo()
        return success(cmd)
    }

    /**
     * A target must be present, from the payload or from metadata. The version comes from the
     * payload first, then from metadata, and a missing version is an error.
     */
    private fun handleUpdate(cmd: Command, data: CommandData?): CommandResponse {
        val target = data?.target?.ifEmpty { null } ?: cmd.metadataMap["target"]
        if (target == null) return error(cmd, "missing target")
        val version = data?.version?.ifEmpty { null }
        if (version != null) {
            Update.performUpdate(version, appState)
            return success(cmd)
        }
        val v2 = cmd.metadataMap["version"] ?: return error(cmd, "missing version")
        Update.performUpdate(v2, appState)
        return success(cmd)
    }

    /**
     * type may stay null, and the JSON reply then labels the image "png". Base64 is NO_WRAP, so
     * the string has no line breaks inside the JSON.
     */
    private fun handleScreenshot(cmd: Command, data: CommandData?): CommandResponse {
        val type = data?.type?.ifEmpty { null } ?: cmd.metadataMap["type"]
        // When no image is available the command still succeeds, but with no result attached.
        val bytes = appState.posScreenshot(type) ?: return success(cmd)  // screenshot unavailable
        val json = gson.toJson(mapOf(
            "type" to (type ?: "png"),
            "base64" to Base64.encodeToString(bytes, Base64.NO_WRAP)
        ))
        return jsonResult(cmd, json)
    }

    /**
     * These return normally when the activity or services are absent, so handleCommand still
     * reports success.
     */
    private fun handleQuit() { appState.getActivity()?.quitApp() }
    private fun handleRestart() { appState.getActivity()?.restartApp() }
    private fun handleTeamviewer() { appState.getPosServices()?.launchTeamviewer() }
    private fun handleReloadGui() { Actions(appState).reloadGui() }
    private fun handleLiveUpdate() { Actions(appState).liveUpdate() }
    private fun handleRequestReload() { Actions(appState).requestReload() }
    private fun handleUploadLogs() { Actions(appState).uploadLogs() }
    private fun handleUploadDb() { Actions(appState).uploadDatabase() }
    /**
     * Uploads the database first, then the logs; an exception in the first stops the second.
     */
    private fun handleBackup() { handleUploadDb(); handleUploadLogs() }
    private fun handleTransmit() { Transmit(appState).reTransmit() }
    private fun handleNightly() { Nightly(appState).executeNightlyTasks() }

    private fun handleNotificationClear() {
        appState.getDatabase().clearNotifications()
        appState.posGetInfo()
    }

    /**
     * Configures with the POS id, reconfigures the app state and then restarts the app. An unset
     * posId throws here, and handleCommand turns that into an error response.
     */
    private fun handleUpdatePricing() {
        val nightly = Nightly(appState)
        val posId = appState.getSettings().posId!!
        nightly.configure(posId)
        appState.reconfigure()
        appState.getActivity()?.restartApp()
    }

    // ── HELPERS ───────────────────────────────────────────────────────────────

    private fun success(cmd: Command): CommandResponse =
        CommandResponse.newBuilder()
            .setCommandId(cmd.commandId)
            .setSuccess(true)
            .setTimestamp(hub.nowTimestamp())
            .build()

    /**
     * Carries the message in errorMessage with success false, and no result.
     */
    private fun error(cmd: Command, msg: String): CommandResponse =
        CommandResponse.newBuilder()
            .setCommandId(cmd.commandId)
            .setSuccess(false)
            .setErrorMessage(msg)
            .setTimestamp(hub.nowTimestamp())
            .build()

    // Parses the protobuf payload. When `type` carries a JSON object and `data` is
    // empty, the fields are taken from that JSON instead. If the payload can't be
    // parsed, falls back to the command metadata; no payload yields null.
    private fun extractCommandData(cmd: Command): CommandData? {
        // Returns null when there is no payload. For example, a type of
        // {"type":"x","data":{"a":1}} with empty data becomes type "x" and data {"a":1} rendered
        // as JSON text. If that JSON can't be parsed, the protobuf fields are kept as they are.
        if (!cmd.hasPayload()) return null
        val data = try {
            val parsed = CommandData.parseFrom(cmd.payload.value)
            if (parsed.type.trimStart().startsWith("{") && parsed.data.isEmpty()) {
                commandDataFromJson(parsed.type) ?: parsed
            } else {
                parsed
            }
        } catch (e: Exception) {
            // Metadata is used only when the payload bytes fail to parse; if there is no metadata
            // either, the result is null.
            val meta = cmd.metadataMap
            if (meta.isEmpty()) return null
            commandDataFromMap(meta)
        }
        return data
    }

    private fun commandDataFromJson(json: String): CommandData? {
        val raw = runCatching {
            @Suppress("UNCHECKED_CAST")
            gson.fromJson(json, Map::class.java) as? Map<String, kotlin.Any?>
        }.getOrNull() ?: return null
        // Non-string values are re-serialized to JSON, so a nested object stays JSON text and a
        // number 1 becomes "1.0", because Gson reads numbers as Double.
        fun str(k: String): String? = raw[k]?.let { v -> if (v is String) v else gson.toJson(v) }
        val builder = CommandData.newBuilder()
        str("type")?.let { builder.type = it }
        str("data")?.let { builder.data = it }
        str("target")?.let { builder.target = it }
        str("version")?.let { builder.version = it }
        str("guid")?.let { builder.guid = it }
        str("time")?.let { builder.time = it }
        str("expires")?.let { builder.expires = it }
        str("html")?.let { builder.html = it }
        return builder.build()
    }

    /**
     * Sets only the keys present in the map; the others keep the proto default of an empty string,
     * which handlers treat as missing.
     */
    private fun commandDataFromMap(m: Map<String, String>): CommandData =
        CommandData.newBuilder().apply {
            m["type"]?.let { type = it }
            m["data"]?.let { data = it }
            m["target"]?.let { target = it }
            m["version"]?.let { version = it }
            m["guid"]?.let { guid = it }
            m["time"]?.let { time = it }
            m["expires"]?.let { expires = it }
            m["html"]?.let { html = it }
        }.build()
}
