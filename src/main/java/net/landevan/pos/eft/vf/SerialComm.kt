/*
 * Frames and exchanges messages with a payment terminal over a serial port. Outgoing text is
 * wrapped as STX, payload, ETX and an XOR check byte, and is resent until the terminal answers
 * ACK. Incoming frames are read byte by byte, checked the same way, answered with ACK or NAK and
 * joined across blocks. Open must be called first: while the opened flag is false, every read
 * returns -1 and every write is dropped.
 */
package net.landevan.pos.eft.vf

import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.LinkedList

import kotlin.experimental.xor

import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.SerialPort

import timber.log.Timber

class SerialComm(
    private val appState: IState,
    val port: String
) : IVfComm {

    override var connect: (() -> Unit)? = null
    override var disconnect: (() -> Unit)? = null

    private var bufferSize = 0

    private var opened = false
    private val _port = SerialPort()

    private var readBuffer: ByteBuffer = ByteBuffer.allocate(1024)
    private val STX: Byte = 2
    private val ETX: Byte = 3
    private val ENQ: Byte = 5
    private val ACK: Byte = 6
    private val NAK: Byte = 0x15

    /**
     * Open fires the connect callback right after opening. waitFor also calls it during a port
     * reset, so connect can fire more than once.
     */
    override fun Open() {
        Timber.i("SerialComm.Open()")
        _port.open(port, 19200, 6000, 8, 1, 0, 0)
        opened = true
        connect?.invoke()
    }

    override fun Close() {
        if (opened) {
            _port.close()
        }
        opened = false
    }

    override fun Test(): Boolean {
        return opened
    }

    override fun SendFrame(cmd: String): Boolean {
        return SendBytes(cmd.toByteArray(Charset.defaultCharset()))
    }

    /**
     * If flushing throws, the port is marked closed and the exception reaches the caller instead
     * of a false result.
     */
    override fun SendBytes(src: ByteArray): Boolean {
        ClearBuffers()

        // Construct frame
        val frame = ByteArray(src.size + 3)
        frame[0] = STX
        // The check byte is the XOR of every payload byte and ETX, with STX excluded. For payload
        // 0x41 it is 0x41 xor 0x03 = 0x42, so the frame is 02 41 03 42.
        var lrc: Byte = 0
        for (i in src.indices) {
            frame[i + 1] = src[i]
            lrc = lrc xor src[i]
        }
        frame[frame.size - 2] = ETX
        lrc = lrc xor ETX
        frame[frame.size - 1] = lrc

        // Up to three sends are made. A timeout leaves resp.second at 0, so it counts as a failed
        // try just like a NAK.
        var tries = 0
        do {
            Timber.d("<- ${src.toString(Charset.defaultCharset())}")
            Send(frame)

            val resp = waitFor(3000, byteArrayOf(ACK, NAK))
            if (!resp.first) {
                Timber.w("Timeout waiting for ACK after ETX")
            } else {
                Timber.d(
                    when (resp.second) {
                        ACK -> "-> ACK"
                        else -> "-> NAK"
                    }
                )

                if (resp.second == ACK) return true
            }

            tries++
        } while (resp.second != ACK && tries < 3)
        appState.posMessage("error", "Virhetilanne", "Maksupäätteyhteysvirhe!")
        return false
    }

    fun Send(arr: ByteArray) {
        if (!opened) return
        _port.write(arr, arr.size)
    }

    private var ignoreBuffer: LinkedList<Byte> = LinkedList()

    /**
     * Returns (true, byte) for the first byte found in bytes, or (false, 0) as soon as a read
     * fails or times out. The timeout bounds each read, so a steady stream of other bytes keeps it
     * waiting without limit.
     */
    private fun waitFor(timeout: Int, bytes: ByteArray): Pair<Boolean, Byte> {
        while (true) {
            val b = Read(timeout)
            if (b < 0) return Pair(false, 0)
            if (bytes.any { it == b.toByte() }) {
                ignoreBuffer.clear()
                return Pair(true, b.toByte())
            }

            Timber.d("Byte %02X '%c' ignored from terminal while waiting for %s", b, b.toChar(), bytes.joinToString("") { "%02X".format(it) })

            // push adds at the front, so after trimming the list holds the four newest ignored
            // bytes, newest first.
            ignoreBuffer.push(b.toByte())
            while (ignoreBuffer.size > 4) ignoreBuffer.removeLast()

            Timber.d("ignoreBuffer=" + ignoreBuffer.toString())

            // The last four ignored bytes (newest first) match a known port failure pattern
            if (ignoreBuffer.size == 4 && ignoreBuffer[0] == 0xf8.toByte() && ignoreBuffer[1] == 0x66.toByte() && ignoreBuffer[2] == 0x00.toByte() && ignoreBuffer[3] == 0xfe.toByte()) {
                Timber.w("serial port problem detected, resetting")
                Close()
                Thread.sleep(500)
                Open()
            }
        }
    }

    fun Read(timeout: Int): Int {
        try {
            if (!opened) return -1
            _port.setTimeout(timeout)
            val buf = ByteArray(1)
            if (_port.read(buf, 0, 1) == 1) {
                return buf[0].toInt() and 0xFF
            }
        } catch (e: Exception) {
            return -1
        }
        return -1
    }

    fun Send(b: Byte) {
        val buf = byteArrayOf(b)
        if (opened) {
            _port.write(buf, 1)
        }
    }

    /**
     * Reads one message that may span several blocks and returns empty text on any read timeout.
     * The text of each block is appended to acc once its check byte matches.
     */
    override fun ReadFrame(): String {
        var ret = ""
        var acc = ""

        var tries = 0
        do {
            var resp = waitFor(500, byteArrayOf(STX))
            if (!resp.first) return ""
            Timber.d("->STX")

            var done = false
            // lrc XORs every byte after STX, including any 0x17 and the final ETX, which matches
            // how SendBytes builds its check byte.
            var lrc = 0
            var prevByte = 0
            var str = ""
            while (!done) {
                var b = Read(500)
                if (b < 0) return ""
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
            // ret is set before the check, so after three mismatches the last unverified text is
            // returned along with the error message.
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
        } while (tries < 3)
        appState.posMessage("error", "Virhetilanne", "Maksupäätteyhteysvirhe!")
        return ret
    }

    private fun ClearBuffers() {
        try {
            if (opened) {
                _port.flush()
            }
        } catch (e: Exception) {
            opened = false
            throw e
        }
    }
}
