/*
 * Carries the framed terminal protocol over TCP, where the terminal connects to a listening server
 * socket. Open starts a background thread that accepts clients, replacing any earlier client and
 * firing connect each time. Reads and writes then use whichever client is current. Frames are STX,
 * payload, ETX and an XOR check byte, and an incoming ENQ is answered with ACK. A failed write
 * drops the client, and reads then return -1 until a new connection arrives.
 */
package net.landevan.pos.eft.vf

import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset

import kotlin.concurrent.thread

import timber.log.Timber

class TcpComm(val socket: Int) : IVfComm {
    override var connect: (() -> Unit)? = null
    override var disconnect: (() -> Unit)? = null

    private val STX: Byte = 2
    private val ETX: Byte = 3
    private val ENQ: Byte = 5
    private val ACK: Byte = 6
    private val NAK: Byte = 0x15

    var server: ServerSocket? = null
    var client: Socket? = null

    var running = true

    override fun Open() {
        server = ServerSocket(socket)
        running = true

        // The accept loop ends when accept throws, which also happens once Close closes the server
        // socket.
        thread(name = "mando-TcpConnect") {
            try {
                while (running) {
                    val accepted = server!!.accept() // blocks until client connects
                    try {
                        // The previous client is closed so that only one connection is used, and
                        // errors from closing it are ignored.
                        client?.close()
                    } catch (ignore: Exception) {
                    }
                    client = accepted
                    Timber.i("Client connected: " + client!!.inetAddress.hostAddress)
                    connect?.invoke()
                }
            } catch (ignore: Exception) {
            }
        }
    }

    override fun Close() {
        running = false
        client?.shutdownInput()
        client?.shutdownOutput()
        client?.close()
        client = null
        server!!.close()
        server = null
    }

    override fun Test(): Boolean {
        if (server == null) return false
        return client != null
    }

    override fun SendFrame(cmd: String): Boolean {
        return SendBytes(cmd.toByteArray(Charset.defaultCharset()))
    }

    override fun ReadFrame(): String {
        var ret = ""
        var acc = ""
        var tries = 0
        do {
            // ENQ is acknowledged without using up a try, and the loop then waits again for STX.
            var resp = WaitFor(500, byteArrayOf(STX, ENQ))
            if (!resp.first) return ""
            if (resp.second == ENQ) {
                Send(ACK)
            } else {
                Timber.d("->STX");

                var done = false
                var lrc = 0;
                var prevByte = 0
                var str = "";
                while (!done) {
                    var b = Read(200)
                    if (b < 0) return ""
                    // The XOR covers every byte after STX, including 0x17 and ETX. 0x17 is left
                    // out of the text but still checked.
                    lrc = lrc xor b
                    if (b != ETX.toInt()) {
                        prevByte = b
                    } else {
                        done = true
                    }
                    if (b == 0x17) continue
                    if (!done) {
                        str += b.toChar()
                    }
                }
                val b = Read(1000)
                if (b < 0) {
                    Timber.e("Timeout while reading frame lrc $str")
                    return ""
                }

                Timber.d("-> $str")
                // ret includes this block even on a mismatch, so after three bad checks the last
                // unverified text is returned, and no error message is posted here.
                ret = acc + str
                if (lrc == b) {
                    Send(ACK)
                    Timber.d("<-ACK")
                    // 0x17 (ETB) before ETX means another block follows
                    if (prevByte != 0x17) return ret
                    acc = ret
                    tries = 0
                } else {
                    // LRC mismatch
                    Send(NAK)
                    Timber.d("<-NAK")
                    tries++
                }
            }
        } while (tries < 3)

        return ret
    }

    /**
     * Purges unread input first, so stale bytes are not taken for the reply.
     */
    override fun SendBytes(src: ByteArray): Boolean {
        ClearBuffers()

        // Construct frame
        val frame = ByteArray(src.size + 3)
        frame[0] = STX
        var lrc: Byte = 0
        for (i in src.indices) {
            frame[i + 1] = src[i]
            // For payload 0x30 0x31, the check byte is 0x30 xor 0x31 xor 0x03 = 0x02.
            lrc = (lrc.toInt() xor src[i].toInt()).toByte()
        }
        frame[frame.size - 2] = ETX
        lrc = (lrc.toInt() xor ETX.toInt()).toByte()
        frame[frame.size - 1] = lrc

        Timber.d("<-ENQ")

        var tries = 0
        do {
            Timber.d("<- ${src.toString(Charset.defaultCharset())}")
            Send(frame)

            val resp = WaitFor(3000, byteArrayOf(ACK, NAK))
            // A timeout ends the exchange at once. Only NAK replies are retried, up to three sends
            // in all.
            if (!resp.first) {
                Timber.e("Timeout waiting for ACK after ETX")
                return false
            }
            Timber.d(if (resp.second == this.ACK) "-> ACK" else "-> NAK");
            if (resp.second == this.ACK) {
                return true
            }

            tries++
        } while (resp.second != this.ACK && tries < 3)
        return false
    }

    /**
     * The timeout applies per byte. Unmatched bytes are logged and skipped, so a steady stream of
     * them keeps it waiting.
     */
    fun WaitFor(timeout: Int, bytes: ByteArray): Pair<Boolean, Byte> {
        while (true) {
            val b = Read(timeout)
            if (b < 0) return Pair(false, 0)
            if (bytes.any { it == b.toByte() }) return Pair(true, b.toByte())
            Timber.d("Byte $b ignored from terminal while waiting for ${bytes.map { "%02X".format(it) }.joinToString("")}")
        }
    }

    /**
     * Reads with a 1 ms timeout until nothing comes back. Only values above 0 are kept, so a 0
     * byte also ends the loop.
     */
    fun ClearBuffers() {
        var str = ""
        do {
            val b = Read(1)
            if (b > 0) str += b.toChar()
        } while (b > 0)
        if (str.length > 0) {
            Timber.d("-> (purged) " + str)
        }
    }

    /**
     * Returns the byte as 0..255. It returns -1 on timeout, on other errors, with no client, or
     * when the peer has closed the stream.
     */
    fun Read(timeout: Int): Int {
        if (client == null) return -1
        try {
            client!!.soTimeout = timeout
            return client!!.inputStream!!.read()
        } catch (e: SocketTimeoutException) {
            // NOP
        } catch (e: Exception) {
            Timber.e(e, "Read")
        }
        return -1
    }

    fun Send(b: Byte) {
        if (client == null) {
            Timber.e("Trying to write to disconnected socket");
            return
        }
        try {
            // Any write failure closes and forgets the client, so later calls treat it as
            // disconnected until another one is accepted.
            client!!.outputStream.write(byteArrayOf(b))
        } catch (e: Exception) {
            Timber.e(e, "Cannot send")
            client?.close()
            client = null
        }
    }

    fun Send(arr: ByteArray) {
        if (client == null) {
            Timber.e("Trying to write to disconnected socket");
            return
        }
        try {
            client!!.outputStream.write(arr)
        } catch (e: Exception) {
            Timber.e(e, "Cannot send")
            client?.close()
            client = null
        }
    }
}
