/*
 * Watches a printer's status through the read and write functions that a subclass supplies. start
 * runs two things: a timer that sends the status enable command again every 30 seconds, and a
 * thread that reads 4-byte blocks and decodes them into a PrinterState. When the online, paper
 * near-end or paper-absent state changes, a message goes to appState. stop clears the running
 * flag, waits up to 10 seconds for the thread to signal stopEvent, then cancels the timer.
 */
package net.landevan.pos.common.peripherals

import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.thread

import net.landevan.pos.common.data.PrinterState
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.utils.AutoResetEvent

import timber.log.Timber

abstract class EpsonStatusReader(protected val appState: IState) {
    abstract fun read(b: ByteArray, idx: Int, len: Int): Int
    abstract fun write(b: ByteArray)

    protected open fun start() {
        // The first send comes 30000 ms after start, then one every 30000 ms.
        timer.schedule(object : TimerTask() {
            override fun run() {
                startASB()
            }
        }, 30000, 30000)

        statusRunning = true
        // The event is reset before the thread starts, so stop waits for this run's signal and not
        // an older one.
        stopEvent.reset()
        statusReader = thread(name = "mando-SerialStatusReader") {
            statusReader()
        }
    }

    protected open fun stop() {
        statusRunning = false
        // The thread only sees the cleared flag after its current read returns.
        stopEvent.waitOne(10000)
        timer.purge()
        // A cancelled Timer cannot schedule again, so start works only once per instance.
        timer.cancel()
    }

    private fun statusReader() {
        // Any exception ends the loop, but stopEvent is still set.
        try {
            val b = ByteArray(4)
            while (statusRunning) {
                val x = read(b, 0, 4)
                // A short read drops the whole block.
                if (x == 4)
                    parseASB(b)
            }
        } catch (e: kotlin.Exception) {
        }
        Timber.i("SerialPrinter statusReader closing")
        stopEvent.set()
    }

    // Decodes a 4-byte automatic status back (ASB) block from the printer
    private fun parseASB(b: ByteArray) {
        // Bits 0, 1, 4 and 7 must read 0, 0, 1 and 0. For example, 0x14 and 0x93 gives 0x10, so
        // the block is accepted.
        if (b[0].toInt() and 0x93 == 0x10) {
            val s = b[0].toInt() and 0xFF
            val p = b[2].toInt() and 0xFF
            // Byte 0: bit 2 drawer pin 3, bit 3 offline, bit 5 cover open, bit 6 feed button; each
            // flag is true when its bit is clear. Byte 2: bits 0-1 are 11 at paper near-end, bits
            // 2-3 are 11 when the roll is out.
            val state = PrinterState(
                    drawer = s and 0x04 != 0x04,
                    online = s and 0x08 != 0x08,
                    cover = s and 0x20 != 0x20,
                    feed = s and 0x40 != 0x40,
                    paperEnd = p and 0x03 == 0x03,
                    paperAbsent = p and 0x0C == 0x0C)

            if (state.online != prevState.online)
                appState.posMessage(if (state.online) "success" else "error",
                    "Kuittikirjoitin",
                    if (state.online) "Yhteys palannut" else "Yhteys katkesi")

            if (state.paperEnd != prevState.paperEnd) {
                // Paper messages are sent only when the condition appears, not when it clears.
                if (state.paperEnd)
                    appState.posMessage("warning", "Kuittikirjoitin", "Kuittipaperi on loppumassa")
            }

            if (state.paperAbsent != prevState.paperAbsent) {
                if (state.paperAbsent)
                    appState.posMessage("error", "Kuittikirjoitin", "Paperirulla puuttuu")
            }

            prevState = state
        }
    }

    // Sends GS a to enable automatic status back
    private fun startASB() {
        try {
            write(byteArrayOf(0x1D, 0x61, 0x0F))
        } catch (e: kotlin.Exception) {
        }
    }

    private val timer = Timer("PrinterStatus")
    private var statusReader: Thread? = null
    @Volatile
    private var statusRunning = false
    private val stopEvent = AutoResetEvent(false)
    /**
     * The first block that shows the printer offline posts an error.
     */
    protected var prevState = PrinterState(true, true, false, false, false, false)
}
