package net.landevan.pos

import net.landevan.pos.common.Settings
import net.landevan.pos.common.interfaces.IPosServices
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.RetryableDialogException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** PosServer's routes, with PosServices and the state faked (they record the calls). */
class PosServerTest {
    private val calls = LinkedBlockingQueue<String>()
    private val settings = Settings()
    private val http = OkHttpClient()
    private var server: PosServer? = null

    // PosServices as the peers reach it: each call is recorded as "name(args)" and answered with "<name>-result"
    private val services = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPosServices::class.java)) { _, m, args ->
        val a = args?.toList() ?: emptyList()
        calls.add("${m.name}(${a.joinToString(",")})")
        when {
            a.firstOrNull() == "{\"fail\":1}" -> throw RetryableDialogException("Pöydät", "Ei yhteyttä", "Yritä uudelleen")
            m.returnType == String::class.java -> "${m.name}-result"
            else -> null
        }
    } as IPosServices

    private val state = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IState::class.java)) { _, m, _ ->
        when (m.name) {
            "getPosServices" -> services
            "getSettings" -> settings
            else -> null
        }
    } as IState

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun start(): String {
        val s = PosServer(state, 0, Files.createTempDirectory("posserver").toFile()).also { server = it }
        s.start()
        return "http://127.0.0.1:${s.listeningPort}"
    }

    private fun post(url: String, body: String): Response =
        http.newCall(Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()).execute()

    @Test
    fun peerRoutesGoToPosServicesWithBroadcastOff() {
        val base = start()
        val table = "{\"table\":\"Pöytä 5\",\"name\":\"Kassa 2\"}"
        post("$base/tables/lock", table).use { assertEquals(200, it.code) }
        assertEquals("tablesLockOp($table,false)", calls.poll(5, TimeUnit.SECONDS))
        post("$base/tables/update", table).use { assertEquals("tablesUpdate-result", it.body!!.string()) }
        assertEquals("tablesUpdate($table,false)", calls.poll())
        post("$base/orders/clear/42", "").use { assertEquals(200, it.code) }
        assertEquals("ordersClearOne(42)", calls.poll())
        post("$base/businessday", "{\"method\":\"open\"}").use { assertEquals(200, it.code) }
        assertEquals("businessDay({\"method\":\"open\"},false)", calls.poll())
        http.newCall(Request.Builder().url("$base/report").build()).execute().use { assertEquals("getReport-result", it.body!!.string()) }
        post("$base/orders/number", "").use { assertEquals("ordersNumber-result", it.body!!.string()) }
    }

    @Test
    fun noMasterDatabaseAnswersUnavailableAndUnknownRoutesNotFound() {
        val base = start()
        post("$base/tables/get", "{\"fail\":1}").use { assertEquals(503, it.code) }
        post("$base/tables/nosuch", "{}").use { assertEquals(404, it.code) }
    }
}
