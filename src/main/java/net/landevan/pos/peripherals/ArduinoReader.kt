/*
 * Reads newline-terminated text from a USB serial device and turns lines of the form "R x x tagid"
 * into "nfc"/"card_inserted" messages. start() probes with a custom table, picks a driver by
 * product name, opens its first port at 9600 baud and runs a SerialInputOutputManager on its own
 * thread. That thread calls onNewData, which appends to a shared text buffer, splits off complete
 * lines with tryParseLine and passes each line to handleCommand. stop() halts the manager before
 * closing the port.
 */
package net.landevan.pos.peripherals

import android.content.Context
import android.hardware.usb.UsbManager

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.SerialInputOutputManager

import java.nio.charset.Charset

import kotlin.concurrent.thread

import net.landevan.pos.common.interfaces.ICustomPeripheral
import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

class ArduinoReader(private val appState: IState) : ICustomPeripheral, SerialInputOutputManager.Listener {

    /**
     * Created in start() and run on a separate thread; stop() stops it and drops the reference.
     */
    var usbIoManager: SerialInputOutputManager? = null
    var port: UsbSerialPort? = null

    override fun start() {
        Timber.i("Start()")
        try {
            val manager = appState.context.getSystemService(Context.USB_SERVICE) as UsbManager

            val customTable = ProbeTable()
            // Maps this vendor id/product id pair to the CDC ACM driver so the prober recognises
            // the device.
            customTable.addProduct(0x1a86, 0x8040, CdcAcmSerialDriver::class.java)

            val prober = UsbSerialProber(customTable)
            val deviceList = prober.findAllDrivers(manager)
            if(deviceList.isEmpty()) {
                Timber.i("no drivers")
                return
            }

            var driver: UsbSerialDriver? = null
            // The last driver whose productName equals "USB CDC-Serial" wins; if none match,
            // driver stays null, driver!! throws, and the catch below logs it.
            for(d in deviceList) {
                Timber.i("available driver: ${d.device.deviceName} " +
                                "${d.device.manufacturerName} " +
                                "${d.device.productName}")
                        if (d.device.productName == "USB CDC-Serial") {
                    driver = d
                }
            }

            // A null connection makes start() return quietly, leaving port and usbIoManager unset.
            val connection = manager.openDevice(driver!!.device) ?: return

            Timber.i("ports count = ${driver.ports.size}")

            port = driver.ports[0]
            port?.open(connection)
            // 9600 baud, 8 data bits, 1 stop bit, parity 0 (none) in the library's constants.
            port?.setParameters(9600, 8,1, 0)

            usbIoManager = SerialInputOutputManager(port, this)
            // run() blocks in a read loop until stop(), so it needs its own thread; onNewData and
            // onRunError are called from that thread.
            thread(name="mando-serialreader") {
                usbIoManager?.run()
            }

            Timber.i("port opened")
        }
        catch(ex: Exception) {
            Timber.e(ex, "error opening arduino reader")
        }
    }

    override fun stop() {
        usbIoManager?.stop()
        usbIoManager = null

        port?.close()
        port = null
    }

    /**
     * Keeps text after the last newline between onNewData calls, so a line split across USB
     * packets is joined before parsing.
     */
    private var buffer = ""
    /**
     * Splits at the first '\n' and strips '\r': "R 1 2 04AB\r\nR 1" gives ("R 1 2 04AB", "R 1");
     * with no newline it returns (null, input unchanged).
     */
    fun tryParseLine(buffer: String) : Pair<String?, String> {
        val pos = buffer.indexOf('\n')
        if(pos == -1) {
            return Pair(null, buffer)
        }

        val line = buffer.substring(0, pos).replace("\r", "")
        val rest = buffer.substring(pos + 1)
        return Pair(line, rest)
    }

    override fun onNewData(data: ByteArray?) {
        if(data == null) return
        val str = data.toString(Charset.defaultCharset())
        buffer += str
        Timber.i("onNewData $str")

        // The do-while drains every complete line in one chunk. buffer always ends up as the
        // unparsed remainder, even when no line was found.
        var line = tryParseLine(buffer)
        do {
            if (line.first != null) {
                Timber.i("ARDUINO: " + line.first)
                handleCommand(line.first!!)
            }
            buffer = line.second
            line = tryParseLine(buffer)
        } while (line.first != null)
    }

    private fun handleCommand(command: String) {
        // Skips lines that are empty or don't start with 'R'.
        if(command.isEmpty() || command[0] != 'R')  // expecting status packet starting with R
            return

        // Splits on single spaces, so "R 1 2 04AB" gives four fields with tagid "04AB"; any other
        // field count, including one caused by doubled spaces, is dropped.
        val n = command.split(" ")
        Timber.i("n: ${n.toString()}")

        if(n.count() != 4) // expecting R n n tagid
            return

        val tagid = n[3]
        appState.posMessage("nfc", "card_inserted", tagid)
    }

    override fun onRunError(e: Exception?) {
    }
}
