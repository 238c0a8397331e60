// A stand-in for a network receipt printer (a device, not rebuilt): a TCP listener on 127.0.0.1
// (TcpPrinter's port 9100) that records each job's bytes, one connection a job, read to its end.
// Run alone: main([port]) prints each job, control bytes written as \xNN.
package net.landevan.pos.stubs.printer

import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class NetworkPrinter(port: Int = 9100, private val out: (ByteArray) -> Unit = {}) : AutoCloseable {
    private val jobs = LinkedBlockingQueue<ByteArray>()
    private val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", port)) }

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) try {
                server.accept().use { val job = it.getInputStream().readBytes(); jobs.add(job); out(job) }
            } catch (e: Exception) {}
        }
    }

    /** The next job's bytes as ISO-8859-1 text ("" when none comes within 15 s). */
    fun job(): String = String(jobs.poll(15, TimeUnit.SECONDS) ?: ByteArray(0), Charsets.ISO_8859_1)

    override fun close() = server.close()

    companion object {
        /** A job as text: printable characters as they are, a line feed as \n and a line break, other bytes as \xNN. */
        fun show(job: ByteArray) = job.joinToString("") { b ->
            val c = b.toInt() and 0xff
            if (c in 0x20..0x7e || c >= 0xa0) c.toChar().toString() else if (c == 10) "\\n\n" else "\\x%02X".format(c)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            NetworkPrinter(args.getOrElse(0) { "9100" }.toInt()) { println("JOB " + show(it)) }
            println("printer on 127.0.0.1:${args.getOrElse(0) { "9100" }}")
            generateSequence(::readLine).forEach { }   // it ends with its stdin
        }
    }
}
