package net.landevan.pos

import android.content.Context
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.Settings
import net.landevan.pos.common.data.PosData
import net.landevan.pos.common.data.PosDataPos
import net.landevan.pos.common.data.PosDataPosData
import net.landevan.pos.common.interfaces.IPosDatabase
import net.landevan.pos.common.interfaces.IPosServices
import net.landevan.pos.common.interfaces.IState
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A self-service POS ("A") finds its master ("B") by UDP discovery on loopback (pref discovery_address)
 * and calls it on :8800. The master side is a PosServer in this JVM, its PosServices faked.
 */
@RunWith(RobolectricTestRunner::class)
class PosNetworkTest {
    private val calls = LinkedBlockingQueue<String>()
    private val masters = LinkedBlockingQueue<String>()
    private val settings = Settings().apply {
        posId = "A"
        posData = PosData(pos = PosDataPos(id = "A", network_type = "selfservice", peers = arrayOf("B"), data = PosDataPosData(network_host = "B")))
    }

    private fun <T> fake(type: Class<T>, answer: (String, List<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, m, args -> answer(m.name, args?.toList() ?: emptyList()) })

    private val services = fake(IPosServices::class.java) { name, args ->
        calls.add("$name(${args.joinToString(",")})")
        when (name) {
            "ordersNumber" -> "12"
            "postTransaction" -> "{\"receiptNumber\":3}"
            else -> null
        }
    }
    private val database = fake(IPosDatabase::class.java) { name, _ -> if (name == "getCashiers") arrayListOf("c1") else null }
    private val state = fake(IState::class.java) { name, args ->
        when (name) {
            "getContext" -> RuntimeEnvironment.getApplication()
            "getSettings" -> settings
            "getDatabase" -> database
            "getPosServices" -> services
            "getHttpClient" -> OkHttpClient()
            "setMaster" -> { masters.add(args[0] as String); null }
            "posMessage" -> true
            else -> null
        }
    }
    private val master = PosServer(state, 8800, Files.createTempDirectory("posnet").toFile())
    private val network = PosNetwork(state)

    @After
    fun tearDown() {
        network.stop()
        master.stop()
    }

    private fun announce(source: String) {
        val msg = "{\"cmd\":\"discovery\",\"source\":\"$source\",\"address\":\"127.0.0.1\",\"port\":\"8800\",\"name\":\"Kassa $source\",\"type\":\"pos-test\",\"businessDay\":\"\",\"dayName\":\"\"}"
        DatagramSocket().use { it.send(DatagramPacket(msg.toByteArray(), msg.length, InetAddress.getLoopbackAddress(), 15000)) }
    }

    @Test
    fun selfServicePosFindsItsMasterAndPostsToIt() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Configuration.PREFS, Context.MODE_PRIVATE)
            .edit().putString("discovery_address", "127.0.0.1").commit()
        master.start()
        network.start()
        assertEquals("B", network.host)
        Thread.sleep(300)  // the listener binds :15000
        announce("C")  // not one of this shop's peers
        announce("B")
        assertEquals("127.0.0.1", masters.poll(5, TimeUnit.SECONDS))
        assertEquals(setOf("B"), network.getPeerList().keys)

        assertEquals(12L, network.receiptNumber("ORDERS"))
        assertEquals("ordersNumber()", calls.poll(5, TimeUnit.SECONDS))
        assertEquals("{\"receiptNumber\":3}", network.postTransaction("{\"receipt\":{},\"orderData\":{}}"))
        assertEquals("postTransaction({\"receipt\":{},\"orderData\":{}})", calls.poll())
        network.lockTable("5", "Kassa A")
        assertEquals("tablesLockOp({\"name\":\"Kassa A\",\"table\":\"5\"},false)", calls.poll(5, TimeUnit.SECONDS))
        network.syncCashiers()
        assertEquals("syncCashiers([\"c1\"],false)", calls.poll(5, TimeUnit.SECONDS))
        assertTrue(calls.isEmpty())
        assertFalse(masters.contains("A"))
    }
}
