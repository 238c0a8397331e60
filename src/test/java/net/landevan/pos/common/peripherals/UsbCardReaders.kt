package net.landevan.pos.common.peripherals

import android.app.Application
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.DataInputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * USB card readers for the app's custom peripherals, attached to the app's UsbManager before
 * PeripheralManager starts them: each plays the device on the connection the app opens
 * (Robolectric's UsbDeviceConnection), until the app (Robolectric's application) changes.
 */
object UsbCardReaders {
    /** A reader a card can be shown to; [card] takes the card's id in hex, e.g. "04A1B2C3". */
    fun interface CardReader {
        fun card(id: String)
    }

    /** An ACS CCID NFC reader (AcsNfc): answers the slot polls and the Get Data (UID) escape of a shown card. */
    fun attachAcs(app: Application): CardReader {
        attach(app, "/dev/bus/usb/001/010", 0x072f, 0x2200, "ACR122U PICC Interface",
            UsbInterface(0, 0, "ccid", UsbConstants.USB_CLASS_CSCID, 0, 0).apply { setEndpoints(bulk()) })
        val uid = AtomicReference<ByteArray?>()
        serve(app, "acs-device", { appConnection("net.landevan.pos.peripherals.AcsNfc", "reader") }) { conn ->
            val out = DataInputStream(shadowOf(conn).outgoingDataStream)
            while (true) {
                val head = ByteArray(10).also { out.readFully(it) }
                val data = ByteArray((head[1].toInt() and 0xff) or (head[2].toInt() and 0xff shl 8)).also { out.readFully(it) }
                val shown = uid.get()
                val reply = when (head[0].toInt()) {
                    0x65 -> ccid(0x81, head, if (shown != null) 0 else 2, ByteArray(0))   // RDR_to_PC_SlotStatus
                    0x6b -> ccid(0x83, head, 0,                                            // RDR_to_PC_Escape
                        if (shown != null && data.size >= 2 && data[0] == 0xFF.toByte() && data[1] == 0xCA.toByte())
                            shown + byteArrayOf(0x90.toByte(), 0) else byteArrayOf(0x6A, 0x82.toByte())
                    ).also { uid.set(null) }                                               // the card is taken away
                    else -> ccid(0x81, head, 0x40, ByteArray(0))                           // command failed
                }
                shadowOf(conn).writeIncomingData(reply)
            }
        }
        return CardReader { uid.set(hex(it)) }
    }

    /** An Arduino board on a CDC serial port (ArduinoReader): sends "R 1 1 <id>" lines. */
    fun attachArduino(app: Application): CardReader {
        attach(app, "/dev/bus/usb/001/011", 0x1a86, 0x8040, "USB CDC-Serial",
            UsbInterface(0, 0, "comm", UsbConstants.USB_CLASS_COMM, 2, 1).apply {
                setEndpoints(arrayOf(UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)))
            },
            UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0).apply { setEndpoints(bulk()) })
        val lines = LinkedBlockingQueue<ByteArray>()
        thread(name = "arduino-device", isDaemon = true) {
            var line: ByteArray? = null
            while (RuntimeEnvironment.getApplication() === app) {
                line = line ?: lines.poll(100, TimeUnit.MILLISECONDS) ?: continue
                val conn = appConnection("net.landevan.pos.peripherals.ArduinoReader", "port")
                // before the app's port reads (its UsbRequest), the line waits
                if (conn != null) try { shadowOf(conn).writeIncomingData(line); line = null } catch (e: IllegalStateException) { }
                if (line != null) Thread.sleep(20)
            }
        }
        return CardReader { lines.add("R 1 1 $it\r\n".toByteArray()) }
    }

    private fun bulk() = arrayOf(UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
        UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0))

    /** Adds a USB device with these interfaces to the app's UsbManager, permission granted. */
    fun attach(app: Application, name: String, vendor: Int, product: Int, productName: String, vararg itf: UsbInterface): UsbDevice {
        val config = UsbConfiguration(1, "c", 0, 50).apply { setInterfaces(arrayOf(*itf)) }
        val device = UsbDevice.Builder(name, vendor, product, 0, 0, 0, "m", productName, "1.0",
            arrayOf(config), "", false, false, false, false, false)
            .build(object : android.hardware.usb.IUsbSerialReader.Stub() { override fun getSerial(pkg: String?) = "1" })
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }

    /** A CCID reply to the command in head: its type, slot and sequence, the slot status and the data. */
    private fun ccid(type: Int, head: ByteArray, status: Int, data: ByteArray) =
        byteArrayOf(type.toByte(), data.size.toByte(), 0, 0, 0, head[5], head[6], status.toByte(), 0, 0) + data

    private fun hex(id: String) = ByteArray(id.length / 2) { id.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    /** The connection the app's custom peripheral of this class holds (in its reader or port), once open. */
    private fun appConnection(cls: String, field: String): UsbDeviceConnection? {
        val list = PeripheralManager.javaClass.getDeclaredField("customPeripherals").apply { isAccessible = true }
            .get(PeripheralManager) as List<*>
        val p = try { list.toList() } catch (e: ConcurrentModificationException) { emptyList() }
            .firstOrNull { it?.javaClass?.name == cls } ?: return null
        val holder = p.get(field) ?: return null
        return holder.get("connection") as UsbDeviceConnection?
    }

    private fun Any.get(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** Serves each connection the app opens, one after another, until the app changes. */
    private fun serve(app: Application, name: String, find: () -> UsbDeviceConnection?, serve: (UsbDeviceConnection) -> Unit) {
        thread(name = name, isDaemon = true) {
            var last: UsbDeviceConnection? = null
            while (RuntimeEnvironment.getApplication() === app) {
                val conn = find()
                if (conn == null || conn === last) { Thread.sleep(20); continue }
                last = conn
                try { serve(conn) } catch (e: Exception) { }   // the app closed it
            }
        }
    }
}
