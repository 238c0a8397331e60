package net.landevan.pos

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import net.landevan.pos.common.interfaces.IPosServer
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.RetryableDialogException
import net.landevan.pos.runtime.KdsClient
import timber.log.Timber

/**
 * The POS's own server on the LAN (port 8800): the HTTP routes other POS terminals call (PosNetwork,
 * RemotePosDatabase, Transmit) go to the PosServices op that serves them, with broadcast off so a
 * peer's update is not sent back out; WebSocket clients on the same port are the order screens.
 * It also owns the link to the kitchen display (KdsClient), when pos.data.kds_url names one.
 */
class PosServer(private val state: IState, port: Int, private val filesDir: File) : IPosServer {
    private val orderScreens = CopyOnWriteArrayList<NanoWSD.WebSocket>()
    @Volatile
    private var lastOrders: String? = null
    private var kds: KdsClient? = null

    private val server = object : NanoWSD(port) {
        override fun serveHttp(session: IHTTPSession): Response = handle(session)
        override fun openWebSocket(handshake: IHTTPSession): WebSocket = OrderScreen(handshake)
    }

    init {
        // Request bodies too large to keep in memory are buffered in the app's files dir.
        server.setTempFileManagerFactory {
            object : NanoHTTPD.TempFileManager {
                private val files = ArrayList<NanoHTTPD.TempFile>()
                override fun clear() {
                    for (f in files) try { f.delete() } catch (_: Exception) { }
                    files.clear()
                }
                override fun createTempFile(filenameHint: String?): NanoHTTPD.TempFile =
                    NanoHTTPD.DefaultTempFile(filesDir).also { files.add(it) }
            }
        }
    }

    val listeningPort: Int get() = server.listeningPort

    fun start() {
        // No read timeout: order screens keep their socket open without sending anything.
        server.start(0)
        Timber.i("PosServer listening on ${server.listeningPort}")
        val url = state.settings.posData.pos?.data?.kds_url
        if (!url.isNullOrEmpty()) {
            kds = KdsClient(url, onBump = { orderId -> onKdsBump(orderId) }, onError = { Timber.w("KDS error: $it") })
            kds?.connect()
        }
    }

    fun stop() {
        kds?.close()
        kds = null
        server.stop()
    }

    // ---- kitchen display ----

    /** kds_send from the page: its order (a JSON object) goes to the KDS as order.created. */
    fun sendOrderToKds(data: String) {
        val client = kds ?: return Timber.w("kds_send: no KDS configured")
        try {
            client.sendEvent("order.created", JsonParser.parseString(data).asJsonObject)
        } catch (e: Exception) {
            Timber.w(e, "kds_send: order is not a JSON object")
        }
    }

    /** kds_remove from the page: order.removed {order_id} for the order number. */
    fun removeOrderFromKds(orderNum: Long?) {
        val client = kds ?: return Timber.w("kds_remove: no KDS configured")
        if (orderNum == null) return
        client.sendEvent("order.removed", JsonObject().apply { addProperty("order_id", orderNum.toString()) })
    }

    // A bumped order is ready in the kitchen: it leaves the open orders, as order_clear does.
    private fun onKdsBump(orderId: String) {
        val num = orderId.toLongOrNull() ?: return Timber.w("KDS bump for unknown order $orderId")
        try {
            state.posServices?.ordersClearOne(num)
        } catch (e: Exception) {
            Timber.e(e, "KDS bump $orderId")
        }
    }

    // ---- order screens ----

    override fun publishToOrderScreens(json: String) {
        lastOrders = json
        for (screen in orderScreens) {
            try {
                screen.send(json)
            } catch (e: IOException) {
                orderScreens.remove(screen)
            }
        }
    }

    private inner class OrderScreen(handshake: NanoHTTPD.IHTTPSession) : NanoWSD.WebSocket(handshake) {
        override fun onOpen() {
            orderScreens.add(this)
            Timber.i("order screen connected from ${handshakeRequest.remoteIpAddress}")
            lastOrders?.let { try { send(it) } catch (_: IOException) { } }
        }
        override fun onClose(code: NanoWSD.WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) {
            orderScreens.remove(this)
        }
        override fun onMessage(message: NanoWSD.WebSocketFrame) {}
        override fun onPong(pong: NanoWSD.WebSocketFrame) {}
        override fun onException(exception: IOException) {
            orderScreens.remove(this)
        }
    }

    // ---- HTTP routes of the peers ----

    private fun handle(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val services = state.posServices
            ?: return text(NanoHTTPD.Response.Status.SERVICE_UNAVAILABLE, "services not ready")
        val path = session.uri.trimEnd('/')
        return try {
            when {
                path == "/tables/all" -> json(services.tablesAll())
                path == "/tables/get" -> json(services.tablesGet(body(session)))
                path == "/tables/update" -> text(services.tablesUpdate(body(session), false))
                path == "/tables/delete" -> json(services.tablesDelete(body(session)))
                path == "/tables/lock" -> { services.tablesLockOp(body(session), false); ok() }
                path == "/tables/unlock" -> { services.tablesUnlockOp(body(session), false); ok() }
                path == "/orders/all" -> json(services.ordersAll())
                path == "/orders/number" -> text(services.ordersNumber())
                path == "/orders/add" -> { services.ordersAdd(body(session)); ok() }
                path.startsWith("/orders/clear/") -> { services.ordersClearOne(path.substringAfterLast('/').toLong()); ok() }
                // An empty report means this POS has no business day open.
                path == "/report" -> json(services.getReport() ?: "")
                path == "/transactions/post" -> json(services.postTransaction(body(session)))
                path == "/synccashiers" -> { services.syncCashiers(body(session), false); ok() }
                path == "/businessday" -> json(services.businessDay(body(session), false) ?: "")
                path == "/posreport/all" -> json(services.posReportAll())
                path == "/posreport/update" -> { services.posReportUpdate(body(session)); ok() }
                else -> text(NanoHTTPD.Response.Status.NOT_FOUND, "not found: ${session.uri}")
            }
        } catch (e: RetryableDialogException) {
            Timber.w(e, "PosServer ${session.uri}")
            text(NanoHTTPD.Response.Status.SERVICE_UNAVAILABLE, e.message ?: "unavailable")
        } catch (e: Exception) {
            Timber.e(e, "PosServer ${session.uri}")
            text(NanoHTTPD.Response.Status.INTERNAL_ERROR, e.message ?: e.toString())
        }
    }

    private fun body(session: NanoHTTPD.IHTTPSession): String {
        val files = HashMap<String, String>()
        session.parseBody(files)
        return files["postData"] ?: ""
    }

    private fun ok() = text("OK")
    private fun text(s: String?) = text(NanoHTTPD.Response.Status.OK, s ?: "")
    private fun text(status: NanoHTTPD.Response.Status, s: String): NanoHTTPD.Response =
        NanoHTTPD.newFixedLengthResponse(status, "text/plain; charset=utf-8", s)
    private fun json(s: String?): NanoHTTPD.Response =
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", s ?: "null")
}
