package net.landevan.pos.peripherals

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

import net.landevan.pos.IState
import net.landevan.pos.data.PrinterState
import net.landevan.pos.utils.AutoResetEvent

import timber.log.Timber

abstract class EpsonStatusReader (protected val appState: IState) {
    private var statusReader: Thread? = null
    @Volatile private var statusRunning: Boolean = false
    private val stopEvent = AutoResetEvent(false)
    private val timer: Timer = Timer("PrinterStatus")
    protected var prevState: PrinterState = PrinterState(true, true, false, false, false, false)

    abstract fun write(buf: ByteArray)
    abstract fun read(buffer: ByteArray, offset: Int, bytesToRead: Int): Int

    /**
     * Handles one 4-byte status block. A block whose byte 0 fails the fixed-bit test is ignored,
     * and prevState stays as it was.
     */
    private fun parseASB(buf: ByteArray) {
        // Examine byte 0  Bit 0  Always 0 (1: Invalid )  Bit 1  Always 0 (1: Invalid )  Bit 2  Drawer kick-out connector pin 3 (1: High level)  Bit 3  Not used ( Fixed to 1 )  Bit 4  Always 1   Bit 5  Online/offline (0:Online 1: Offline)  Bit 6  Cover (0: Cover close 1: Cover open)  Bit 7  Paper Feed Button (0: OFF 1: Feeding)
        // Examine byte 1  Always 0	1:Invalid
        // Examine byte 2  Bit 0 to 1 Paper near end sensor   00 or 11: Paper present  01: Paper near-end  10: Paper end  Bit 2 to 3 Paper end sensor  00 or 11: Paper present  01: Paper near-end  10: Paper end  Bit 4 to 5 Always 11   Bit 6 Not used ( Fixed to 0 )  Bit 7  Always 0  1:Invalid
        // Examine byte 3  Recoverable Error occurred. Printer recovered Always 0  1:Invalid

        //  ----------------- Status monitoring -----------------
        if ((buf[0].toInt() and 0b10010011) == 0b00010000) {

            // Reached only when byte 0 has bits 0, 1 and 7 clear and bit 4 set. Each single-bit
            // flag is true when its bit is 0. Each two-bit paper field is true when both bits
            // are 1.
            val state = PrinterState(
                    ((buf[0].toInt() shr 2) and 1) != 1,
                    ((buf[0].toInt() shr 3) and 1) != 1,
                    ((buf[0].toInt() shr 5) and 1) != 1,
                    ((buf[0].toInt() shr 6) and 1) != 1,
                    ((buf[2].toInt() shr 0) and 3) == 3,
                    ((buf[2].toInt() shr 2) and 3) == 3
            )

            // Messages fire only on a change. The two paper messages fire only when their flag
            // turns true.
            if (state.online != prevState.online) appState.posMessage(if (state.online) "success" else "error", "Kuittikirjoitin", if (state.online) "Yhteys palannut" else "Yhteys katkesi")
            if (state.paperEnd != prevState.paperEnd && state.paperEnd) appState.posMessage("warning", "Kuittikirjoitin", "Kuittipaperi on loppumassa")
            if (state.paperAbsent != prevState.paperAbsent && state.paperAbsent) appState.posMessage("error", "Kuittikirjoitin", "Paperirulla puuttuu")
            prevState = state

        }
    }

    private fun statusReader() {
        try {
            val buf = ByteArray(4)
            while (statusRunning) {
                // A short read is dropped, not joined with the next read.
                var bufCount = read(buf, 0,4)
                if (bufCount == 4) parseASB(buf)
            }
        }
        catch(e: Exception){
        }
        // Any read error ends the loop quietly. stopEvent is still set, so stop() returns without
        // waiting the full timeout.
        Timber.i("SerialPrinter statusReader closing")

        stopEvent.set()
    }

    /**
     * Errors are swallowed because an exception escaping a TimerTask cancels the whole Timer.
     */
    private fun startASB() {
        try {
            // GS a n: enable automatic status back
            var msg = "\u001d" + "a" + "\u000F"

            write(msg.toByteArray())
        }
        catch(e: Exception){
        }
    }

    /**
     * The first request goes out only after 30 s, not at start.
     */
    protected open fun start(){
        // re-send the status request every 30 seconds
        timer.schedule(object : TimerTask() {
            override fun run() { this@EpsonStatusReader.startASB() }
        }, 30_000, 30_000)

        statusRunning = true
        stopEvent.reset()
        statusReader = thread(name = "mando-SerialStatusReader") {
            statusReader()
        }
    }

    protected open fun stop() {
        statusRunning = false

        // quit safely
        stopEvent.waitOne(10_000)
        // The wait lasts at most 10 s. If read() stays blocked, the timer is cancelled anyway.
        timer.purge()
        // A cancelled Timer cannot be rescheduled, so start() must not follow stop() on the same
        // instance.
        timer.cancel()
    }

}
