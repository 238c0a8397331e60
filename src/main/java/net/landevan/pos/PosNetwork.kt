/*
 * Runs a peer-to-peer network among point-of-sale devices on the local network. A discovery thread
 * broadcasts this device's identity as JSON over UDP port 15000 every ten seconds, and a listener
 * thread records announcements from configured peers into a shared peer map. HTTP calls on port
 * 8800 then push table, cashier and business-day changes to those peers, or pull reports,
 * transactions and receipt numbers from them. start decides from settings whether to run at all
 * and launches both threads, and stop ends them. Methods that read or write the peer map
 * synchronize on the map itself.
 */
package net.landevan.pos

import android.content.Context
import android.net.TrafficStats
import android.os.Build
import com.google.gson.Gson
import java.math.BigInteger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.ByteOrder
import java.util.Date
import java.util.Enumeration
import kotlin.concurrent.thread
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.DatabaseUtils
import net.landevan.pos.interfaces.IPosNetwork
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

class PosNetwork(private val appState: IState) : IPosNetwork {
    /**
     * Both background loops read this flag. start sets it true before launching them, and stop
     * sets it false.
     */
    override var running: Boolean = false
    override var myIpStr: String = ""
    private var myIp: Int = 0
    /**
     * Kept so that stop can close it, which unblocks the listener's pending receive.
     */
    private var serverSocketUDP: DatagramSocket? = null
    /**
     * Keyed by the announcing peer's source id. Entries are only added or overwritten here and are
     * never removed.
     */
    private val peerList = hashMapOf<String, PeerData>()
    /**
     * The guid of the peer treated as master. It is set only in start, for the mobile and
     * selfservice network types.
     */
    override var host: String? = null

    private val gson= Gson()

    private fun sendUDPMessage(msg: String) {
        val socket = DatagramSocket()
        try {
            socket.broadcast=true
            // Uses the address stored under the preference key "discovery_address". If that value
            // is missing or empty, it falls back to the limited broadcast address 255.255.255.255.
            val address = InetAddress.getByName(appState.context.getSharedPreferences(Configuration.PREFS, Context.MODE_PRIVATE)
                .getString("discovery_address", null)?.takeIf { it.isNotEmpty() } ?: "255.255.255.255")
            // The port matches the one pinger binds. The packet length is the encoded byte count,
            // which can differ from the string's character count.
            val packet = DatagramPacket(msg.toByteArray(), msg.toByteArray().size, address, 15000)
            socket.send(packet)
        } catch (e: Exception) {
            Timber.d(e, "UDP send failed")
        } finally {
            socket.close()
        }
    }

    /**
     * If binding port 15000 fails, this returns quietly and no announcements are ever received.
     * Otherwise it blocks in receive, and the running flag is checked only after each packet
     * arrives. Closing the socket in stop makes receive throw, and start's thread swallows that
     * exception.
     */
    private fun pinger() {
        val sock = try {
            DatagramSocket(15000)
        } catch (e: Exception) {
            Timber.i("Exception opening DatagramSocket UDP")
            return
        }
        serverSocketUDP = sock
        // Datagrams longer than 1024 bytes are cut short, so their JSON fails to parse and is only
        // logged. This is why sendDiscovery warns about size.
        val buffer = ByteArray(1024)
        while (running) {
            // A fresh packet is built on each pass so that its length resets to the full buffer.
            val packet = DatagramPacket(buffer, buffer.size)
            serverSocketUDP?.receive(packet)
            val responseText = String(packet.data, 0, packet.length)
            try {
                // Only packets whose cmd is "discovery" are acted on. Other commands are ignored,
                // and malformed JSON is logged and skipped.
                val data = gson.fromJson(responseText, HashMap::class.java) as HashMap<String, String>

                val cmd = data["cmd"]
                when (cmd) {
                    "discovery" -> handleDiscovery(data)
                }
            } catch (e: Exception) {
                Timber.d(e, "Invalid UDP packet")
            }
        }
    }

    private fun sendDiscovery() {
        // Refreshed on every broadcast so that an address change is announced within one interval.
        myIpStr= getLocalIp()
        val hash = HashMap<String, String>().apply {
            put("cmd", "discovery")
            put("source", appState.settings.posId ?: "")
            put("address", myIpStr)
            put("port", "8800")
            put("name", appState.settings.posName ?: "")
            put("type", (if (Build.PRODUCT != null) "pos-" + Build.PRODUCT else "unknown"))
        }
        val bd = appState.database.businessDay
        hash["businessDay"] = bd?.guid ?: ""
        if (bd != null) {
            try {
                // Sends the first ten characters of the formatted open time. Any failure, such as
                // a shorter string, is swallowed and the dayName key is simply left out.
                hash["dayName"] = DatabaseUtils.DateToString(bd.openTime ?: 0L).substring(0, 10)
            } catch(_: Exception) {
            }
        }
        val data: String = gson.toJson(hash)
        // The message is still sent after the warning, even though the listener would truncate it.
        if (data.length > 1024) {
            Timber.w("UDP message size is %d", data.length)
        }
        sendUDPMessage(data)
    }

    /**
     * Ignores this device's own broadcasts and any source not listed among the configured peers. A
     * missing address or a non-numeric port throws here, and pinger's catch logs it. When the
     * source is the configured host, setMaster is called again on every announcement, about every
     * ten seconds.
     */
    private fun handleDiscovery(target: HashMap<String, String>) {
        val source = target["source"]
        if (source != appState.settings.posId) {
            if (source != null && appState.settings.posData?.pos?.peers?.contains(source) == true) {
                synchronized(peerList) {
                    peerList[source] = PeerData(
                        target["address"]!!,
                        target["port"]?.toInt() ?: 0,
                        target["type"] ?: "unknown",
                        target["name"] ?: "unknown",
                        source,
                        Date(),
                        target["businessDay"] ?: "",
                        target["dayName"] ?: ""
                    )
                }
                if(source == host) appState.setMaster(target["address"])
            }
        }
    }

    /**
     * Swaps the byte order on little-endian machines, then builds the address bytes from the
     * value. For example, 0x0A01A8C0 becomes 0xC0A8010A, which is negative as an Int and yields
     * the four bytes 192.168.1.10. A value whose first octet is zero yields fewer than four bytes,
     * getByAddress rejects it, and the result is "".
     */
    fun ipAddressToString(ipAddress: Int): String {
        val ip = if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            Integer.reverseBytes(ipAddress)
        } else {
            ipAddress
        }
        val ipByteArray = BigInteger.valueOf(ip.toLong()).toByteArray()
        var ipAddressString: String
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).hostAddress
        } catch (ex: UnknownHostException) {
            ipAddressString = ""
        }
        return ipAddressString
    }

    /**
     * Returns the live map rather than a copy, so callers see later updates from the listener
     * thread.
     */
    override fun getPeerList(): Map<String, PeerData>  {
        return peerList
    }

    override fun activePeers(): String {
        return peerList.keys.joinToString(",")
    }

    /**
     * Any one of the three settings enables networking. If none of them applies, no threads are
     * started and running stays false.
     */
    override fun start() {
        myIpStr = getLocalIp()

        var enabled=false
        if(appState.settings.posNetwork) {
            Timber.d("Enabling PosNetwork due to posNetwork=true")
            enabled = true
        }
        if (appState.settings.posData?.pos?.network_type == "host") {
            Timber.d("Enabling PosNetwork due to network_type=host")
            enabled = true
        }
        if (appState.settings.posData?.pos?.network_type == "mobile" || appState.settings.posData?.pos?.network_type == "selfservice") {
            // For the mobile and selfservice types, this throws if the pos data or its data block
            // is missing.
            host = appState.settings.posData!!.pos!!.data!!.network_host
            Timber.d("Enabling PosNetwork due to network_type=mobile/selfservice host=$host")
            enabled = true
        }
        if (!enabled) {
            Timber.i("Not enabling PosNetwork")
            return
        }
        // Must be set before the threads start, or both loops would exit immediately.
        running = true
        thread(name="mando-Pinger") {
            // Tags this thread's socket traffic with the thread id, so Android traffic statistics
            // can attribute it.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
            try {
                pinger()
            } catch (exception: java.net.SocketException) {
                //ignore this as the socket can be closed
            } catch (exception: Exception) {
                Timber.e(exception, "pinger error")
            }
        }
        thread(name="mando-Discovery") {
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
            try {
                while (running) {
                    sendDiscovery()
                    // Sets the ten-second broadcast interval. An interrupt or any other exception
                    // ends the loop, and UDP send errors are already caught inside sendUDPMessage.
                    Thread.sleep(10000)
                }
            } catch (exception: Exception) {
                Timber.e(exception, "sendDiscovery error")
            }
        }
        Timber.i("PosNetwork started")
    }

    /**
     * Keeps the last non-loopback IPv4 address found on an interface named eth* and on one named
     * wlan*. Ethernet wins over wireless. Returns "" if neither is found or if enumeration fails.
     */
    private fun getLocalIp(): String {
        val interfaces: Enumeration<NetworkInterface>
        var etherIface = ""
        var wlanIface = ""
        try {
            interfaces = NetworkInterface.getNetworkInterfaces()
        } catch (e: SocketException) {
            return ""
        }
        try {
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()

                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val inetAddress = addresses.nextElement()
                    if (inetAddress is Inet4Address && !inetAddress.isLoopbackAddress) {
                        if (networkInterface.name.startsWith("eth")) {
                            etherIface = inetAddress.hostAddress
                        }
                        if (networkInterface.name.startsWith("wlan")) {
                            wlanIface = inetAddress.hostAddress
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            //ignore this error
        }
        if (etherIface != "") return etherIface
        return wlanIface
    }

    override fun stop() {
        // Closing the socket first wakes the blocked receive. The discovery thread stops only
        // after its current sleep ends.
        serverSocketUDP?.close()
        running = false
    }

    override fun lock(reason: String) {

    }

    override fun unlock() {
    }

    override fun addOrder() {
    }

    override fun clearOrder() {
    }

    override fun syncBusinessDay() {
    }

    override fun commCheck() {
    }

    /**
     * Queries each peer's /report one after another while holding the peer-map lock, so discovery
     * updates wait until every call finishes. An empty body is treated as a peer on another
     * business day and is left out of the result. Failures post a user message instead of aborting
     * the report.
     */
    override fun report(): HashMap<String, String> {
        val report = hashMapOf<String, String>()
        synchronized(peerList) {
            for ((key, peer) in peerList) {
                try {
                    val req = Request.Builder()
                        .url("http://${peer.ip}:8800/report")
                        .method("GET", null)
                        .build()
                    val rc = appState.httpClient.newCall(req).execute()
                    Timber.i("Response: $rc")
                    if (rc.isSuccessful) {
                        // The body is read in full before closing, because the stream cannot be
                        // read after close.
                        val data = rc.body!!.string()
                        rc.body!!.close()
                        if (data == "") {
                            appState.posMessage(
                                "warning",
                                "Kassaverkko",
                                "Kassa ${peer.ip} on eri liikepäivässä?"
                            )
                        } else {
                            report[key] = data
                        }
                    } else {
                        rc.close()
                        appState.posMessage(
                            "error",
                            "Kassaverkko",
                            "Kassaan ${peer.ip} ei yhteyttä"
                        )
                    }
                } catch (e: Exception) {
                    Timber.e(e, "report")
                    appState.posMessage(
                        "error",
                        "Kassaverkko",
                        "Kassaan ${peer.name} ei yhteyttä. Raportti ei ole täydellinen."
                    )
                }
            }
        }
        // Adds this device's own report under its posId, using "{}" when it is unavailable. A null
        // posId throws here.
        val myReport = appState.posServices?.getReport()
        if (myReport == null) appState.posMessage("error", "Kassaverkko", "Raporttivirhe!")
        report[appState.settings.posId!!] = myReport ?: "{}"
        return report
    }

    override fun syncCashiers() {
        val cashiers = appState.database.cashiers
        // Serializes the whole cashier list from the database and posts it to every peer.
        val dataJSON: String = gson.toJson(cashiers)
        postToPeers("synccashiers", dataJSON)
    }

    override fun updateTable(timestamp: String, number: Long, table: String, cashier: String, state: String, json: String) {
        // number is stored as a Long, so Gson writes it as a JSON number; the other fields are
        // written as strings.
        val hash = HashMap<String, Any>().apply {
            put("timestamp", timestamp)
            put("number", number)
            put("table", table)
            put("cashier", cashier)
            put("state", state)
            put("json", json)
        }
        val data: String = gson.toJson(hash)
        postToPeers("tables/update", data)
    }

    override fun deleteTable(table: String) {
        val hash = HashMap<String, Any>().apply {
            put("table", table)
        }
        val data: String = gson.toJson(hash)
        postToPeers("tables/delete", data)
    }

    override fun businessDay(method: String, timestamp: String, guid: String, json: String) {
        // The method value is passed through unchanged for the receiving peer to interpret.
        val hash = HashMap<String, Any>().apply {
            put("timestamp", timestamp)
            put("guid", guid)
            put("json", json)
            put("method", method)
        }
        postToPeers("businessday", gson.toJson(hash))
    }

    /**
     * Posts the body to every known peer in parallel, with one thread per peer. Each thread makes
     * up to three immediate attempts and posts an error message only after all three fail. Joining
     * the threads keeps the caller and the peer-map lock held until every peer has finished.
     */
    private fun postToPeers(urlPart: String, body: String) {
        synchronized(peerList) {
            val threads = ArrayList<Thread>(peerList.size)
            for ((_, peer) in peerList) {
                threads.add(
                    Thread {
                        for (retries in 1..3) {
                            try {
                                val req = Request.Builder()
                                    .url("http://${peer.ip}:8800/$urlPart")
                                    .post(body.toRequestBody("application/json".toMediaType()))
                                    .build()
                                val rc = appState.httpClient.newCall(req).execute()
                                if (rc.isSuccessful) {
                                    rc.body!!.close()
                                    // Leaves only this peer's thread lambda, skipping the failure
                                    // message.
                                    return@Thread
                                }
                                rc.close()
                            } catch (e: Exception) {
                                Timber.e(e, "postToPeers")
                            }
                        }
                        appState.posMessage(
                            "error",
                            "Kassaverkko",
                            "Kassaan ${peer.name} ei yhteyttä. Tarkista kassan tila."
                        )
                    }
                )
            }
            for (thread in threads) thread.start()
            for (thread in threads) thread.join()
        }
    }

    override fun lockTable(table: String, posName: String) {
        val hash = HashMap<String, Any>().apply {
            put("table", table)
            put("name", posName)
        }
        val data: String = gson.toJson(hash)
        postToPeers("tables/lock", data)
    }

    override fun unlockTable(table: String) {
        val hash = HashMap<String, Any>().apply {
            put("table", table)
        }
        val data: String = gson.toJson(hash)
        postToPeers("tables/unlock", data)
    }

    /**
     * Sends the transaction only to the peer whose guid equals host and returns its response body
     * on success. Returns null when no host is set, the host has not been discovered yet, or the
     * call fails.
     */
    override fun postTransaction(str: String): String? {
        synchronized(peerList) {
            for ((_, peer) in peerList) {
                if (peer.guid != host) continue
                try {
                    Timber.i("postTransaction to " + peer.ip)
                    val req = Request.Builder()
                        .url("http://${peer.ip}:8800/transactions/post")
                        .method("POST",  str.toRequestBody("text/json".toMediaType()))
                        .build()
                    val rc = appState.httpClient.newCall(req).execute()
                    Timber.i("postTransaction Response: $rc")
                    val response = rc.body!!.string()
                    rc.body!!.close()
                    if (!rc.isSuccessful) {
                        Timber.i("postTransaction failure=$response")
                    } else {
                        Timber.i("postTransaction success=$response")
                        return response
                    }
                } catch (e: Exception) {
                    Timber.e(e, "postTransaction")
                }
            }
        }
        return null
    }

    /**
     * Asks the host peer for the next receipt number with an empty POST. A non-numeric body throws
     * NumberFormatException, which is logged. In every failure case the method returns 0.
     */
    override fun receiptNumber(s: String): Long {
        synchronized(peerList) {
            for ((_, peer) in peerList) {
                if (peer.guid != host) continue
                try {
                    val req = Request.Builder()
                        .url("http://${peer.ip}:8800/orders/number")
                        .method("POST",  "".toRequestBody("text/json".toMediaType()))
                        .build()
                    val rc = appState.httpClient.newCall(req).execute()
                    Timber.i("Response: $rc")
                    val response = rc.body!!.string()
                    rc.body!!.close()
                    if (!rc.isSuccessful) {
                        Timber.w("Error in receiptNumber call $response")
                    } else {
                        Timber.i("receiptNumber response=$response")
                        return response.toLong()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "receiptNumber")
                }
            }
        }
        return 0
    }
}
