/*
 * Drives a receipt printer over a serial port and inherits status handling from EpsonStatusReader
 * through the read and write overrides. start opens the port before the parent starts, and stop
 * runs the parent's stop before closing the port. Writes from print, printRaw and the ByteArray
 * write all hold one lock, so their bytes cannot interleave.
 */
package net.landevan.pos.common.peripherals.printer

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import net.landevan.pos.common.data.IDevicePrinter
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.peripherals.EpsonStatusReader
import net.landevan.pos.common.peripherals.encoding.EscPos
import net.landevan.pos.common.platform.SerialPort

import timber.log.Timber

class SerialPrinter(appState: IState, private val portName: String) : EpsonStatusReader(appState),
    IDevicePrinter {
    private val port = SerialPort()
    private val printerLock = ReentrantLock()

    override fun start() {
        open()
        super.start()
    }

    override fun stop() {
        super.stop()
        close()
    }

    override fun print(text: String) {
        Timber.i("SerialPrinter->print(${text.length}) bytes")
        write(text)
    }

    override fun printRaw(s: ByteArrayOutputStream) {
        Timber.i("SerialPrinter->printRaw(${s.size()}) bytes")
        printerLock.withLock {
            port.write(s.toByteArray(), s.size())
        }
    }

    /**
     * The rendered image is followed by ESC/POS-formatted tags: a feed and a partial cut, plus
     * <DRAWER> when drawer is true. All of it goes out as one locked write.
     */
    override fun printGraphics(text: String, drawer: Boolean) {
        val data = EscPos.createBitmap(appState, text)
        Timber.d("print ${data?.size} bytes")
        val rcpt = ByteArrayOutputStream()
        rcpt.write(data)
        val txt = if (drawer) {
            "<FEED5><PARTIALCUT><DRAWER>"
        } else {
            "<FEED5><PARTIALCUT>"
        }
        val fmtstr = EscPos.format(txt)
        rcpt.write(fmtstr.toByteArray())
        printRaw(rcpt)
    }

    override fun getState() = prevState

    /**
     * Expects portName as "name:baud". For example, "COM1:9600" opens COM1 at 9600 baud with
     * timeout 1000, 8 data bits and 1 stop bit.
     */
    fun open() {
        // parse params port:baud
        val ps = portName.split(':')
        val pn = if (ps.size == 2) {
            ps[0]
        } else {
            portName
        }
        val baudRate = ps[1].toInt()  //e.g. 9600
        val timeout = 1000
        val dataBits = 8
        val stopBits = 1
        val flowControl = 0
        val parity = 0

        port.open(pn, baudRate, timeout, dataBits, stopBits, flowControl, parity)
    }

    fun close() {
        port.close()
    }

    /**
     * Text is encoded as ISO-8859-15, one byte per character. Characters outside that set become
     * the charset's replacement byte.
     */
    fun write(str: String) {
        val cs = Charset.forName("ISO-8859-15")
        val bytes = str.toByteArray(cs)
        printerLock.withLock {
            port.write(bytes, bytes.size)
        }
    }

    override fun write(str: ByteArray) {
        printerLock.withLock {
            port.write(str, str.size)
        }
    }

    /**
     * Reads do not take printerLock. Only writes are serialized.
     */
    override fun read(buf: ByteArray, offset: Int, length: Int): Int {
        return port.read(buf, offset, length)
    }

    override fun pause() {
        // nothing
    }

    override fun resume() {
        // nothing
    }

    override fun drawerControl(): Boolean {
        return true
    }
}
