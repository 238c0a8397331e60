/*
 * Drives a receipt printer over a serial port, building on EpsonStatusReader and reporting that
 * reader's last seen state as its own. Text is encoded as ISO-8859-15, raw streams are sent as
 * they are, and graphics come from EscPos.createBitmap followed by feed, cut and an optional
 * drawer command. Every write to the port goes through one lock, so output from separate calls
 * never interleaves; reads are not locked.
 */
package net.landevan.pos.peripherals

import com.pelribex.hardware.serial.SerialPort

import java.io.ByteArrayOutputStream
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import net.landevan.pos.IState
import net.landevan.pos.data.IDevicePrinter
import net.landevan.pos.data.PrinterState

import timber.log.Timber

class SerialPrinter(appState: IState, private val portName: String): EpsonStatusReader(appState), IDevicePrinter {
    private val port = SerialPort()
    private val printerLock = ReentrantLock()

    /**
     * The port is opened before the base reader starts and closed only after it stops, so it stays
     * open for the whole time the base reader runs.
     */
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

    override fun printRaw(stream: ByteArrayOutputStream) {
        Timber.i("SerialPrinter->printRaw(${stream.size()}) bytes")
        val b = stream.toByteArray()
        printerLock.withLock {
            port.write(b, stream.size())
        }
    }

    override fun printGraphics(text: String, drawer: Boolean) {
        val b = EscPos.createBitmap(appState, text)
        Timber.d("print ${b?.size} bytes")
        val o = ByteArrayOutputStream()
        o.write(b)
        val extra = if (drawer) "<FEED5><PARTIALCUT><DRAWER>" else "<FEED5><PARTIALCUT>"
        o.write(EscPos.format(extra).toByteArray())
        printRaw(o)
    }

    override val state: PrinterState
        get() = prevState

    /**
     * portName has the form device:baud, so "ttyS1:9600" gives device "ttyS1" and baud rate 9600.
     */
    fun open() {
        val parts = portName.split(':')
        val device = if (parts.size == 2) parts[0] else portName
        val baudrate = parts[1].toInt()
        port.open(device, baudrate, 1000, 8, 1, 0, 0)
    }

    fun close() {
        port.close()
    }

    /**
     * The Java encoder turns characters that ISO-8859-15 lacks into a replacement byte instead of
     * failing.
     */
    fun write(text: String) {
        val bytes = text.toByteArray(charset("ISO-8859-15"))
        printerLock.withLock {
            port.write(bytes, bytes.size)
        }
    }

    /**
     * This uses the same lock as the print paths, so bytes sent through this override cannot land
     * in the middle of a receipt.
     */
    override fun write(data: ByteArray) {
        printerLock.withLock {
            port.write(data, data.size)
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int) =
        port.read(buffer, offset, length)

    override fun drawerControl() = true

    override fun pause() {}

    override fun resume() {}
}
