package net.landevan.pos.common.platform

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/**
 * A pty pair made by python3: [name] is the device side; [send] and [receive] work the far end, or
 * [input]/[output] as streams. [raw] sets the device side raw before anyone opens it.
 */
class Pty(raw: Boolean = false) : AutoCloseable {
    private val proc = ProcessBuilder("python3", "-c", """
import os, pty, select, sys, tty
m, s = pty.openpty()
${if (raw) "tty.setraw(s)" else ""}
sys.stdout.write(os.ttyname(s) + "\n"); sys.stdout.flush()
while True:
    r = select.select([m, 0], [], [])[0]
    if 0 in r:
        d = os.read(0, 4096)
        if not d: break
        os.write(m, d)
    if m in r:
        os.write(1, os.read(m, 4096))
""").start()
    private val out = ByteArrayOutputStream()

    val name: String = generateSequence { proc.inputStream.read() }.takeWhile { it != '\n'.code }
        .map { it.toChar() }.joinToString("")

    val input get() = proc.inputStream
    val output get() = proc.outputStream

    fun send(bytes: ByteArray) = proc.outputStream.run { write(bytes); flush() }

    fun send(text: String) = send(text.toByteArray())

    /** what the device side wrote, once [count] bytes have come or after [ms] */
    fun receive(count: Int, ms: Long = 3000): ByteArray {
        val end = System.currentTimeMillis() + ms
        while (out.size() < count && System.currentTimeMillis() < end) {
            if (proc.inputStream.available() > 0) out.write(proc.inputStream.read()) else Thread.sleep(5)
        }
        return out.toByteArray().also { out.reset() }
    }

    override fun close() {
        proc.outputStream.close()
        if (!proc.waitFor(2, TimeUnit.SECONDS)) proc.destroy()
    }
}
