/*
 * Connects to the first USB smart-card reader the ACS Reader library accepts and reports each
 * presented card's identifier to the app state as an "nfc"/"card_inserted" message. start() builds
 * the Reader, opens a supported device and only then registers this object as the state-change
 * listener. After that, the library calls onStateChange, which sends a fixed escape command and
 * hex-encodes the reply. The opened flag is shared by start, stop and onStateChange, so close and
 * control are only reached after a successful open.
 */
package net.landevan.pos.peripherals

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.acs.smartcard.Reader
import com.acs.smartcard.ReaderException

import net.landevan.pos.common.interfaces.ICustomPeripheral
import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

internal class AcsNfc(private val appState: IState) : ICustomPeripheral, Reader.OnStateChangeListener {
    /**
     * Assigned in start() on every call made while not opened, so reading it before start()
     * throws; stop() and onStateChange() check opened first.
     */
    private lateinit var reader: Reader

    /**
     * Set true only after reader.open returns without throwing; cleared by stop(), which lets a
     * later start() build a fresh Reader.
     */
    var opened = false

    override fun start() {
        // Throws if the app state has no activity yet.
        val manager =
            (appState.activity!! as Activity).getSystemService(Context.USB_SERVICE) as UsbManager

        // Guard keeps a second start() from reopening (or replacing) a reader that is already open.
        if(!opened) {
            reader = Reader(manager)
            val enumerator = manager.deviceList
            var device: UsbDevice

            // Opens the first device, in the map's iteration order, that the reader reports as
            // supported; the rest are ignored.
            for (value in enumerator.values) {
                device = value
                if (reader.isSupported(device)) {
                    Timber.d("device name -->${device.deviceName}")
                    reader.open(device)
                    opened = true
                    break
                }
            }

            // With no supported device, no listener is registered and opened stays false, so a
            // later start() tries the whole scan again.
            if (!opened) {
                return
            }

            Timber.i("acs deviceName : ${reader.device?.deviceName}")
            Timber.i("acs readerName : ${reader.readerName}")
            Timber.i("acs numSlots   : ${reader.numSlots}")
            // Registered last, so callbacks only ever arrive for a reader that is open.
            reader.setOnStateChangeListener(this)
        }
    }

    override fun stop() {
        if(opened) {
            reader.close()
            opened = false
        }
    }

    /**
     * Invoked by the library on slot state changes; slotNum is passed straight through to
     * control().
     */
    override fun onStateChange(slotNum: Int, prevState: Int, currState: Int) {
        if(!opened )
            return

        // Any state outside the library's range becomes CARD_UNKNOWN, so only a real CARD_PRESENT
        // triggers a read.
        val cardState = if (currState in Reader.CARD_UNKNOWN..Reader.CARD_SPECIFIC) {
            currState
        } else {
            Reader.CARD_UNKNOWN
        }

        if (cardState == Reader.CARD_PRESENT) {
            Timber.d("Ready to read2..")

            val command: Array<Byte> = arrayOf(0xFF.toByte(), 0xCA.toByte(), 0x00, 0x00, 0x00)
            // The reply buffer is 256 bytes, and its size is passed to control() as the maximum
            // length.
            var response = ByteArray(256)
            try {
                val retLen = reader.control(
                    slotNum,
                    Reader.IOCTL_CCID_ESCAPE,
                    command.toByteArray(),
                    command.size,
                    response,
                    response.size
                )
                var result: StringBuffer? = StringBuffer()
                // A negative length leaves result empty, and the empty string is still posted
                // below.
                if (retLen >= 0) {
                    for (i in 0 until retLen) {
                        // Each byte becomes two uppercase hex digits, e.g. bytes 0x04 0xA1 give
                        // "04A1".
                        result!!.append(String.format("%02X", response[i]))
                    }
                }
                val resultLen = result!!.length
                // Drops the trailing success status word, e.g. "04A1B2C39000" becomes "04A1B2C3".
                if(result.endsWith("9000")) { // success status word at the end, strip it
                    result.delete(resultLen - 4, resultLen)
                }

                Timber.i("NFC TAG: $result")

                appState.posMessage("nfc", "card_inserted", result.toString())
            } catch (e: ReaderException) {
                Timber.e(e, "readerexception")
            }
            catch (e: Exception) {
                Timber.e(e, "readerexception")
            }
        }
    }
}
