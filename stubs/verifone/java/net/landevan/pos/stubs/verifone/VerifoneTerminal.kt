// A stand-in for the Verifone payment terminal, a device that can't be had here. It speaks the ECR link
// the POS's eft/vf stack speaks: frames STX payload ETX LRC (LRC = XOR of payload and ETX), ACK or NAK
// for each frame received (NAK on a bad LRC), ACK to ENQ, and it resends its own frames until ACKed (3
// tries). Over TCP it connects to the POS, which listens (eft/vf/TcpComm, port 5000); for serial it
// works on any stream pair, e.g. one end of a pty pair whose other end the POS opens (socat pty,raw).
// It answers from the request: s00/s02/s99 (device status, software, features), s10..s13 (admin),
// y... transactions (purchase 0, cashback 6, refund 3, reversal 2 of a transaction it made, found by
// its 5-digit sequence + 12-char date and time), 72 (abort: 721 during a transaction, else 720),
// 3ECRRECEIPT<FS>... (a receipt to print, recorded). How a card transaction ends is set by the run:
// the field outcome, else the system property verifone.outcome = approve | decline | question | silent
// (decline code verifone.decline, default 9116; question code verifone.question, default 2004 = PIN
// bypass; the card verifone.card). "silent" is a terminal that never answers, not even with ACK.
// With waitForCard set, a card transaction waits for presentCard() after asking for the card; an abort
// meanwhile ends it with 721. Run alone: main(["tcp", host, port]) or main(["tty", path]) prints each
// frame in and out and waits for the card: the stdin line "card" presents it.
package net.landevan.pos.stubs.verifone

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class VerifoneTerminal(
    private val input: InputStream,
    private val output: OutputStream,
    private val onClose: () -> Unit = {},
) : AutoCloseable {

    enum class Outcome { APPROVE, DECLINE, QUESTION, SILENT }

    /** One transaction this terminal completed, by terminal transaction id (sequence + date/time). */
    class Done(val type: Char, val amount: Long, val cashback: Long, val pan: String, val archiveId: String) {
        @Volatile var reversed = false
    }

    @Volatile var outcome: Outcome = Outcome.valueOf(System.getProperty("verifone.outcome", "approve").uppercase(Locale.ROOT))
    @Volatile var declineCode: String = System.getProperty("verifone.decline", "9116")
    @Volatile var questionCode: String = System.getProperty("verifone.question", "2004")
    @Volatile var cardPan: String = System.getProperty("verifone.card", "4761739001010119")
    @Volatile var serialNumber: String = System.getProperty("verifone.serial", "401234567")
    /** Pause between the status frames of a transaction, as a cardholder takes time. */
    @Volatile var stepMs: Long = 150
    /** Whether a card transaction waits for presentCard() (else the card is there at once). */
    @Volatile var waitForCard = false
    /** How long a question waits for the POS's answer before the transaction times out. */
    @Volatile var questionTimeoutMs: Long = 30_000

    /** Every frame the POS sent, in order. */
    val received = LinkedBlockingQueue<String>()
    /** Receipts the POS printed through the terminal (3ECRRECEIPT), as ISO-8859-1 text. */
    val printed = LinkedBlockingQueue<String>()
    /** Transactions done, by terminal transaction id. */
    val journal = ConcurrentHashMap<String, Done>()
    /** Frames sent to the POS, in order. */
    val sent = CopyOnWriteArrayList<String>()
    var log: (String) -> Unit = {}

    private val latin1 = Charset.forName("ISO-8859-1")
    private val acks = LinkedBlockingQueue<Byte>()
    private val work = LinkedBlockingQueue<String>()
    private val txInbox = LinkedBlockingQueue<String>()
    @Volatile private var inTransaction = false
    @Volatile private var closed = false
    private val sequence = AtomicInteger(0)
    private val writeLock = Any()

    init {
        thread(name = "verifone-reader", isDaemon = true) { readLoop() }
        thread(name = "verifone-worker", isDaemon = true) { workLoop() }
    }

    override fun close() {
        closed = true
        work.add("")
        try { onClose() } catch (_: Exception) {}
        try { input.close() } catch (_: Exception) {}
        try { output.close() } catch (_: Exception) {}
    }

    // ---- link layer ----

    private fun write(bytes: ByteArray) = synchronized(writeLock) {
        output.write(bytes)
        output.flush()
    }

    private fun readLoop() {
        try {
            while (!closed) {
                val b = input.read()
                if (b < 0) break
                when (b) {
                    ACK, NAK -> acks.add(b.toByte())
                    ENQ -> if (outcome != Outcome.SILENT) write(byteArrayOf(ACK.toByte()))
                    STX -> readFrame()
                }
            }
        } catch (e: Exception) {
            if (!closed) log("link: $e")
        }
        log("link closed")
    }

    private fun readFrame() {
        var lrc = 0
        val text = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) return
            lrc = lrc xor b
            if (b == ETX) break
            if (b != ETB) text.append(b.toChar())
        }
        val check = input.read()
        if (check < 0) return
        if (outcome == Outcome.SILENT) { log("-> (unanswered) $text"); return }
        if (check != lrc) {
            log("-> (bad LRC) $text")
            write(byteArrayOf(NAK.toByte()))
            return
        }
        write(byteArrayOf(ACK.toByte()))
        val frame = text.toString()
        log("-> $frame")
        received.add(frame)
        if (inTransaction && (frame == "72" || frame.startsWith("y"))) txInbox.add(frame) else work.add(frame)
    }

    /** Sends one frame and waits for the POS's ACK; resends on NAK or silence, up to 3 times. */
    fun sendFrame(payload: String): Boolean {
        val bytes = payload.toByteArray(latin1)
        val frame = ByteArray(bytes.size + 3)
        frame[0] = STX.toByte()
        var lrc = 0
        for (i in bytes.indices) {
            frame[i + 1] = bytes[i]
            lrc = lrc xor (bytes[i].toInt() and 0xFF)
        }
        frame[frame.size - 2] = ETX.toByte()
        frame[frame.size - 1] = (lrc xor ETX).toByte()
        repeat(3) {
            acks.clear()
            log("<- ${payload.take(80)}")
            write(frame)
            val answer: Byte? = acks.poll(1500, TimeUnit.MILLISECONDS)
            if (answer != null && answer == ACK.toByte()) {
                sent.add(payload)
                return true
            }
        }
        log("no ACK for ${payload.take(20)}")
        return false
    }

    // ---- application layer ----

    private fun workLoop() {
        while (!closed) {
            val frame = work.take()
            if (closed || frame.isEmpty()) continue
            try {
                handle(frame)
            } catch (e: Exception) {
                log("error handling $frame: $e")
            }
        }
    }

    private fun handle(frame: String) {
        when {
            frame == "s00" -> sendFrame("S0000 00")
            frame == "s02" -> sendFrame("S020000 VX520 ECR 2.4.1")
            frame == "s99" -> sendFrame("S990000 EMV,CLESS,PIN,ECRRECEIPT")
            frame.startsWith("s1") -> sendFrame("S" + frame.substring(1) + "0000")
            frame == "72" -> sendFrame("720")
            frame.startsWith("3ECRRECEIPT") -> printed.add(frame.substringAfter(FS.toChar()))
            frame.startsWith("h") -> sendFrame("h0000")
            frame.startsWith("y") -> transaction(Request.parse(frame))
            else -> log("unknown request $frame")
        }
    }

    private class Request(val type: Char, val amount: Long, val cashback: Long, val seq: String, val auth: String, val originalDateTime: String) {
        companion object {
            fun parse(f: String): Request {
                val fs = f.indexOf(FS.toChar(), 34)
                val authEnd = if (fs < 0) 41 else maxOf(fs + 1, 41)
                return Request(f[1], f.substring(2, 14).trim().toLong(), f.substring(14, 26).trim().toLong(),
                    f.substring(26, 31), if (fs < 0) "" else f.substring(34, fs),
                    f.substring(authEnd, minOf(authEnd + 12, f.length)).trim())
            }
        }
    }

    private class Aborted : Exception()

    private fun status(phase: Char, code: String, extra1: String = "") =
        sendFrame("2" + phase + code + extra1.padEnd(20).take(20) + "0000")

    /** Waits one step; an abort from the POS ends the transaction. */
    private fun step() {
        val f = txInbox.poll(stepMs, TimeUnit.MILLISECONDS) ?: return
        if (f == "72") throw Aborted()
    }

    /** Presents a card to the transaction waiting for one. */
    fun presentCard() { txInbox.add("card") }

    /** Waits for the card where the run asks for it; an abort from the POS ends the transaction. */
    private fun awaitCard() {
        if (!waitForCard) return step()
        while (true) when (txInbox.take()) { "72" -> throw Aborted(); "card" -> return }
    }

    private fun transaction(req: Request) {
        txInbox.clear()
        inTransaction = true
        try {
            when (req.type) {
                '2' -> reversal(req)
                '0', '3', '6' -> card(req)
                else -> status('A', "1021")
            }
        } catch (e: Aborted) {
            sendFrame("721")
        } finally {
            inTransaction = false
        }
    }

    private fun card(req: Request) {
        status('A', "0000")
        if (req.amount <= 0 || req.cashback > req.amount) { status('A', "1010"); return }
        step()
        status('0', "0000")
        awaitCard()
        val contactless = req.type == '0' && req.amount <= 5000 && outcome != Outcome.QUESTION
        var signature = false
        var auth = ""
        if (contactless) {
            status('9', "0000")
            step()
        } else {
            status('1', "0000")
            step()
            if (req.type != '3') {
                if (outcome == Outcome.QUESTION) {
                    val question = questionCode
                    status(if (question == "2003") '8' else '7', question, if (question == "2003") "0800123456" else "")
                    val answer = waitAnswer() ?: run { status('7', "1013"); return }
                    signature = question == "2004" || question == "2005"
                    auth = answer.auth
                } else {
                    status('7', "0000")
                    step()
                }
            }
        }
        status('8', "0000")
        step()
        if (outcome == Outcome.DECLINE) {
            status('8', declineCode)
            return
        }
        status('R', "0000")
        step()
        result(req.type, req.amount, req.cashback, cardPan, if (contactless) '5' else '0', signature, auth, null)
    }

    private fun waitAnswer(): Request? {
        val deadline = System.currentTimeMillis() + questionTimeoutMs
        while (true) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) return null
            val f = txInbox.poll(left, TimeUnit.MILLISECONDS) ?: return null
            if (f == "72") throw Aborted()
            if (f.startsWith("y")) return Request.parse(f)
        }
    }

    private fun reversal(req: Request) {
        val original = journal[req.seq + req.originalDateTime]
        if (original == null || original.type == '2') { status('A', "1008"); return }
        if (original.reversed) { status('A', "1009"); return }
        status('8', "0000")
        step()
        if (outcome == Outcome.DECLINE) { status('8', declineCode); return }
        original.reversed = true
        status('R', "0000")
        result('2', original.amount, original.cashback, original.pan, '0', false, "", original.archiveId)
    }

    private fun result(type: Char, amount: Long, cashback: Long, pan: String, usage: Char, signature: Boolean, auth: String, reversedArchive: String?) {
        val now = Date()
        val seq = String.format(Locale.ROOT, "%05d", sequence.incrementAndGet())
        val dateTime = SimpleDateFormat("yyMMddHHmmss", Locale.ROOT).format(now)
        val archiveId = SimpleDateFormat("yyMMdd", Locale.ROOT).format(now) + "0" + seq
        val masked = "*".repeat(pan.length - 4) + pan.takeLast(4)
        val (cardName, aid) = when {
            pan.startsWith("4") -> "VISA" to "A0000000031010"
            pan.startsWith("5") || pan.startsWith("2") -> "MASTERCARD" to "A0000000041010"
            else -> "DEBIT" to "A0000000031010"
        }
        val tc = (auth.ifEmpty { java.lang.Long.toHexString(now.time xor pan.hashCode().toLong()) }).uppercase(Locale.ROOT).padStart(16, '0').takeLast(16)
        val fields = "4" + type + "0" + "1" + usage + "01" + masked.padEnd(19).take(19) + "01" + cardName.padEnd(30) +
            tc + "0000008000" + "E800" + seq + archiveId + dateTime + amount.toString().padStart(12, '0') + "978" +
            serialNumber.padEnd(9).take(9) + (if (signature) '1' else '0') + "0"
        val title = when (type) { '3' -> "PALAUTUS"; '2' -> "PERUUTUS"; '6' -> "OSTO + KÄTEISNOSTO"; else -> "OSTO" }
        val sum = String.format(Locale.ROOT, "%d,%02d", amount / 100, amount % 100)
        fun receipt(copy: String) = buildString {
            append("MAKSUPÄÄTE ").append(serialNumber).append('\n')
            append(title).append('\n')
            append(cardName).append(' ').append(masked).append('\n')
            append("AID ").append(aid).append('\n')
            append("PVM ").append(SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(now)).append('\n')
            append("TAPAHTUMA ").append(seq).append(" ARK ").append(archiveId).append('\n')
            if (reversedArchive != null) append("PERUTTU ARK ").append(reversedArchive).append('\n')
            if (cashback > 0) append("KÄTEISNOSTO EUR ").append(String.format(Locale.ROOT, "%d,%02d", cashback / 100, cashback % 100)).append('\n')
            append("SUMMA EUR ").append(sum).append('\n')
            append(when { usage == '5' -> "LÄHIMAKSU"; signature -> "ALLEKIRJOITUS"; else -> "PIN VARMENNETTU" }).append('\n')
            append("HYVÄKSYTTY\n").append(copy).append('\n')
        }
        // journaled before it is sent, as the POS may act on the answer at once; dropped if never acknowledged
        journal[seq + dateTime] = Done(type, amount, cashback, pan, archiveId)
        if (!sendFrame(fields + receipt("ASIAKKAAN KAPPALE") + RS.toChar() + receipt("MYYJÄN KAPPALE") + RS.toChar()))
            journal.remove(seq + dateTime)
    }

    companion object {
        const val STX = 0x02
        const val ETX = 0x03
        const val ENQ = 0x05
        const val ACK = 0x06
        const val NAK = 0x15
        const val ETB = 0x17
        const val FS = 0x1C
        const val RS = 0x1E

        /** Connects to the POS, which listens (TcpComm); retries until it does or the time is up. */
        fun connect(host: String, port: Int, timeoutMs: Long = 10_000): VerifoneTerminal {
            val deadline = System.currentTimeMillis() + timeoutMs
            while (true) {
                try {
                    val socket = Socket()
                    socket.connect(InetSocketAddress(host, port), 1000)
                    socket.tcpNoDelay = true
                    return VerifoneTerminal(socket.getInputStream(), socket.getOutputStream()) { socket.close() }
                } catch (e: java.io.IOException) {
                    if (System.currentTimeMillis() > deadline) throw e
                    Thread.sleep(200)
                }
            }
        }

        /** Opens a tty (e.g. one end of a pty pair set raw) as the terminal's serial line. */
        fun onTty(path: String): VerifoneTerminal = VerifoneTerminal(FileInputStream(path), FileOutputStream(path))

        @JvmStatic
        fun main(args: Array<String>) {
            val t = when (args.getOrNull(0)) {
                "tty" -> onTty(args[1])
                else -> connect(args.getOrElse(1) { "127.0.0.1" }, args.getOrElse(2) { "5000" }.toInt(), Long.MAX_VALUE / 2)
            }
            t.log = { println(it) }
            t.waitForCard = true
            println("terminal ready (${t.outcome})")
            // standard input: a line "card" presents a card; "approve|decline|question|silent" changes the outcome
            generateSequence(::readLine).forEach { line ->
                if (line.trim() == "card") { t.presentCard(); println("card presented"); return@forEach }
                runCatching { t.outcome = Outcome.valueOf(line.trim().uppercase(Locale.ROOT)) }
                println("outcome ${t.outcome}")
            }
        }
    }
}
