/*
 * Wraps a nullable SerialPort behind integer status codes from Response, where 0 is success and
 * negative values are errors. port starts null and must be assigned from outside before use. Until
 * then writeData and readData return ERR_NOTOPEN, and disconnectCom and clearBuffers do nothing.
 * writeData splits output into paced chunks, readData fills the caller's buffer with one port
 * read, and disconnectCom closes the port. The companion holds constants whose names match the
 * parameters of open and connectCom.
 */
package net.landevan.pos.common.platform

import java.util.regex.Pattern

class SerialCom {
    private val FIELD_DELIM = Pattern.compile("\\t")

    /**
     * Callers can tell failures from byte counts by the sign, since every error code here is
     * negative.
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
        const val ERR_BUFFOVER = -201
        const val ERR_PARITY = -202
        const val ERR_FRAMING = -203
        const val ERR_OVERRUN = -204
    }

    fun open(type: Int, mode: Int, hostname: String): Int {
        return 0
    }

    fun connectCom(
        baudRate: Int,
        bitLen: Int,
        parityBit: Int,
        stopBit: Int,
        flowControl: Int
    ): Int {
        return 0
    }

    fun disconnectCom(): Int {
        port?.close()
        return 0
    }

    /**
     * Data goes out in chunks of at most 1024 bytes with a 200 ms pause between them. For example,
     * dataLen 2500 is sent as 1024, 1024 and 452 bytes with two pauses. A null port gives
     * ERR_NOTOPEN.
     */
    fun writeData(data: ByteArray, dataLen: Int): Int {
        var sourcerange: ByteArray
        var sentTotal = 0
        // With dataLen 0 the loop is skipped and 0 is returned without touching the port.
        while (sentTotal < dataLen) {
            // len is the remaining byte count capped at 1024; dataLen must not exceed data.size,
            // or copyOfRange throws.
            var len = dataLen - sentTotal
            if (len > 1024) {
                len = 1024
            }
            sourcerange = data.copyOfRange(sentTotal, len + sentTotal)
            val sent = port?.write(sourcerange, sourcerange.size) ?: return Response.ERR_NOTOPEN
            // A write that reports zero or fewer bytes ends the loop and returns the count sent
            // before it, which may be 0.
            if (sent <= 0) {
                return sentTotal
            }
            // sentTotal grows by what the port actually accepted, so a short write resends the
            // rest. For example, if 600 of 1024 bytes go out, the next chunk starts at offset 600.
            sentTotal += sent
            if (sentTotal < dataLen) {
                Thread.sleep(200)
            }
        }
        return dataLen
    }

    fun readData(data: ByteArray): Int {
        // This returns the port's byte count, or ERR_NOTOPEN for a null port.
        return port?.read(data, 0, data.size) ?: Response.ERR_NOTOPEN
    }

    var port: SerialPort? = null
    /**
     * Both buffer-size getters write the fixed value 512 into size[0] and return 0; a null array
     * throws from !!.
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

    fun close(): Int {
        return 0
    }

    companion object {
        const val SERIAL_TYPE_COM1 = 1
        const val SERIAL_TYPE_COM2 = 2
        const val SERIAL_TYPE_COM3 = 3
        const val SERIAL_TYPE_COM4 = 4
        const val SERIAL_TYPE_COM5 = 5
        const val SERIAL_TYPE_COM6 = 6
        const val SERIAL_TYPE_COM7 = 7
        const val SERIAL_TYPE_COM8 = 8
        const val DEVICE_HOST_LOCALHOST = "localhost"
        const val OPENMODE_COMMON = 1
        const val OPENMODE_EXCLUSIVE = 2
        const val SERIAL_BAUDRATE_1200 = 0x80
        const val SERIAL_BAUDRATE_2400 = 0x01
        const val SERIAL_BAUDRATE_4800 = 0x02
        const val SERIAL_BAUDRATE_9600 = 0x03
        const val SERIAL_BAUDRATE_19200 = 0x04
        const val SERIAL_BAUDRATE_115000 = 0x05
        const val SERIAL_BAUDRATE_14400 = 0x81
        const val SERIAL_BAUDRATE_38400 = 0x82
        /**
         * The SERIAL_BOUDRATE_ names hold the same values as the SERIAL_BAUDRATE_ names above.
         */
        const val SERIAL_BOUDRATE_1200 = 0x80
        const val SERIAL_BOUDRATE_2400 = 0x01
        const val SERIAL_BOUDRATE_4800 = 0x02
        const val SERIAL_BOUDRATE_9600 = 0x03
        const val SERIAL_BOUDRATE_19200 = 0x04
        const val SERIAL_BOUDRATE_115000 = 0x05
        const val SERIAL_BOUDRATE_14400 = 0x81
        const val SERIAL_BOUDRATE_38400 = 0x82
        const val SERIAL_BITLEN_7 = 7
        const val SERIAL_BITLEN_8 = 8
        const val SERIAL_PARITY_NON = 0
        const val SERIAL_PARITY_EVEN = 1
        const val SERIAL_PARITY_ODD = 2
        const val SERIAL_STOP_1 = 0
        const val SERIAL_STOP_2 = 1
        const val SERIAL_STOP_15 = 2
        const val SERIAL_FLOW_NON = 0
        const val SERIAL_FLOW_XONOFF = 1
        const val SERIAL_FLOW_RSCS = 2
    }
}
