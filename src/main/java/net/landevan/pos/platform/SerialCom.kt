/*
 * Wraps a SerialPort held in `port` behind calls that return integer status codes. The companion
 * constants name port numbers, line settings and open modes, and Response lists the status codes.
 * Writes are split into slices of up to 1024 bytes with a pause between them, while reads go
 * straight to the port. Nothing in the class assigns `port`, so a caller must set it before the
 * data calls reach a port.
 */
package net.landevan.pos.platform

import com.pelribex.hardware.serial.SerialPort
import java.util.regex.Pattern

class SerialCom {
    companion object {
        const val DEVICE_HOST_LOCALHOST = "localhost"

        const val SERIAL_BAUDRATE_115000 = 0x05
        const val SERIAL_BAUDRATE_1200 = 0x80
        const val SERIAL_BAUDRATE_14400 = 0x81
        const val SERIAL_BAUDRATE_19200 = 0x04
        const val SERIAL_BAUDRATE_2400 = 0x01
        const val SERIAL_BAUDRATE_38400 = 0x82
        const val SERIAL_BAUDRATE_4800 = 0x02
        const val SERIAL_BAUDRATE_9600 = 0x03

        const val SERIAL_BITLEN_7 = 0x07
        // COM Port
        const val SERIAL_TYPE_COM1 = 1
        const val SERIAL_TYPE_COM2 = 2
        const val SERIAL_TYPE_COM3 = 3
        const val SERIAL_TYPE_COM4 = 4
        const val SERIAL_TYPE_COM5 = 5
        const val SERIAL_TYPE_COM6 = 6
        const val SERIAL_TYPE_COM7 = 7
        const val SERIAL_TYPE_COM8 = 8

        //SERIAL BAUDRATE
        const val SERIAL_BOUDRATE_115000 = 0x05
        const val SERIAL_BOUDRATE_1200 = 0x80
        const val SERIAL_BOUDRATE_14400 = 0x81
        const val SERIAL_BOUDRATE_19200 = 0x04
        const val SERIAL_BOUDRATE_2400 = 0x01
        const val SERIAL_BOUDRATE_38400 = 0x82
        const val SERIAL_BOUDRATE_4800 = 0x02
        const val SERIAL_BOUDRATE_9600 = 0x03

        // Bit Length
        const val SERIAL_BITLEN_8 = 0x08

        // Stop Bit
        const val SERIAL_STOP_1 = 0
        const val SERIAL_STOP_2 = 1
        const val SERIAL_STOP_15 = 2

        // Parity Bit
        const val SERIAL_PARITY_NON = 0
        const val SERIAL_PARITY_EVEN = 1
        const val SERIAL_PARITY_ODD = 2

        // Flow Control
        const val SERIAL_FLOW_NON = 0
        const val SERIAL_FLOW_XONOFF = 1
        const val SERIAL_FLOW_RSCS = 2

        // Open mode
        const val OPENMODE_COMMON = 1
        const val OPENMODE_EXCLUSIVE = 2
    }

    /**
     * Status codes returned by the methods: 0 is success, every error is negative, and the
     * line-error events sit in a separate -2xx range.
     */
    object Response {
        const val SUCCESS = 0
        const val ERR_PARAMETER = -1
        const val ERR_NOTOPEN = -2
        const val ERR_OPENCONFLICT = -3
        const val ERR_SERVICE_NOTRUNNING = -4
        const val ERR_SERVICE_CONNECTION = -5
        const val ERR_BOARD_NOTRUNNING = -6
        const val ERR_BOARD_CONNECTION = -7
        const val ERR_POWER_FAILURE = -8
        const val ERR_TIMEOUT = -9

        /* Errors Events */
        const val ERR_BUFFOVER = -201
        const val ERR_PARITY = -202
        const val ERR_FRAMING = -203
        const val ERR_OVERRUN = -204
    }

    private val FIELD_DELIM = Pattern.compile("\\t")

    /**
     * Set from outside; while it is null, writeData and readData return ERR_NOTOPEN, and
     * disconnectCom and clearBuffers skip the port call.
     */
    var port: SerialPort? = null

    fun open(type: Int, mode: Int, hostname: String): Int {
        return 0
    }

    fun connectCom(baudRate: Int, bitLen: Int, parityBit: Int, stopBit: Int, flowControl: Int): Int {
        return 0
    }

    fun disconnectCom(): Int {
        port?.close()
        return 0
    }

    /**
     * Sends the first dataLen bytes in slices of at most 1024, advancing by the count the port
     * reports and pausing 200 ms before each further slice. For dataLen 2500 with full writes,
     * that is 1024, 1024 and 452 bytes with two pauses. A dataLen larger than data.size makes
     * copyOfRange throw. On success it returns dataLen, not a sum of the counts.
     */
    fun writeData(data: ByteArray, dataLen: Int): Int {
        var offset = 0
        while (offset < dataLen) {
            var txlen = 1024
            if (dataLen - offset < txlen) {
                txlen = dataLen - offset
            }
            val txdata = data.copyOfRange(offset, offset + txlen)
            val bytesWritten = port?.write(txdata, txdata.size) ?: return Response.ERR_NOTOPEN
            offset += bytesWritten
            if (offset < dataLen) {
                Thread.sleep(200)
            }
        }
        return dataLen
    }

    /**
     * Writes the fixed size 512 into size[0] and returns SUCCESS; a null or empty array throws.
     */
    fun getSendBufferSize(size: IntArray?): Int {
        size!![0] = 512
        return 0
    }

    fun getRecvBufferSize(size: IntArray?): Int {
        size!![0] = 512
        return 0
    }

    fun clearBuffers() {
        port?.flush()
    }

    /**
     * Fills data from offset 0 up to its full length and returns the port's count unchanged.
     */
    fun readData(data: ByteArray): Int {
        val bytesReaded = port?.read(data, 0, data.size) ?: return Response.ERR_NOTOPEN
        return bytesReaded
    }

    fun close(): Int {
        return 0
    }
}
