/*
 * Defines the option codes that callers pass to a serial port and the result codes it reports,
 * plus port methods with fixed results. No method reads its arguments or keeps state, so calls may
 * come in any order.
 */
package net.landevan.pos

/**
 * No-op serial port: every operation reports success without touching any device.
 */
class SerialCom {
    /**
     * Zero means success and every error is negative; of these codes, the methods below only ever
     * return SUCCESS.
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

    companion object {
        const val DEVICE_HOST_LOCALHOST = "localhost"
        const val OPENMODE_COMMON = 1
        const val OPENMODE_EXCLUSIVE = 2
        const val SERIAL_TYPE_COM1 = 1
        const val SERIAL_TYPE_COM2 = 2
        const val SERIAL_TYPE_COM3 = 3
        const val SERIAL_TYPE_COM4 = 4
        const val SERIAL_TYPE_COM5 = 5
        const val SERIAL_TYPE_COM6 = 6
        const val SERIAL_TYPE_COM7 = 7
        const val SERIAL_TYPE_COM8 = 8
        /**
         * These are selector codes, not rates, and each equals its BAUDRATE twin below; for
         * example, 9600 baud is code 3 and 1200 baud is code 128.
         */
        const val SERIAL_BOUDRATE_2400 = 1
        const val SERIAL_BOUDRATE_4800 = 2
        const val SERIAL_BOUDRATE_9600 = 3
        const val SERIAL_BOUDRATE_19200 = 4
        const val SERIAL_BOUDRATE_115000 = 5
        const val SERIAL_BOUDRATE_1200 = 128
        const val SERIAL_BOUDRATE_14400 = 129
        const val SERIAL_BOUDRATE_38400 = 130
        /**
         * Stop-bit codes count from 0, so SERIAL_STOP_2 is 1, while bit-length codes equal their
         * bit counts.
         */
        const val SERIAL_STOP_1 = 0
        const val SERIAL_STOP_2 = 1
        const val SERIAL_STOP_15 = 2
        const val SERIAL_PARITY_NON = 0
        const val SERIAL_PARITY_EVEN = 1
        const val SERIAL_PARITY_ODD = 2
        const val SERIAL_BITLEN_7 = 7
        const val SERIAL_BITLEN_8 = 8
        const val SERIAL_FLOW_NON = 0
        const val SERIAL_FLOW_XONOFF = 1
        const val SERIAL_FLOW_RSCS = 2
        const val SERIAL_BAUDRATE_2400 = 1
        const val SERIAL_BAUDRATE_4800 = 2
        const val SERIAL_BAUDRATE_9600 = 3
        const val SERIAL_BAUDRATE_19200 = 4
        const val SERIAL_BAUDRATE_115000 = 5
        const val SERIAL_BAUDRATE_1200 = 128
        const val SERIAL_BAUDRATE_14400 = 129
        const val SERIAL_BAUDRATE_38400 = 130
    }

    fun open(type: Int, mode: Int, hostname: String): Int {
        return Response.SUCCESS
    }

    fun close(): Int {
        return Response.SUCCESS
    }

    fun connectCom(
        baudRate: Int, bitLen: Int, parityBit: Int, stopBit: Int, flowControl: Int
    ): Int {
        return Response.SUCCESS
    }

    fun disconnectCom(): Int {
        return Response.SUCCESS
    }

    /**
     * The buffer is never written, and the result is 0 whatever its size.
     */
    fun readData(data: ByteArray): Int {
        return Response.SUCCESS
    }


    /**
     * dataLen is not checked against data.size, and nothing is sent.
     */
    fun writeData(data: ByteArray, dataLen: Int): Int {
        return Response.SUCCESS
    }

    /**
     * Returns 1, which matches no Response code and is not SUCCESS; size may be null and is never
     * written.
     */
    fun getSendBufferSize(size: IntArray?): Int {
        return 1
    }

    fun getRecvBufferSize(size: IntArray?): Int {
        return 1
    }

    /**
     * Has an empty body, so there is nothing to clear.
     */
    fun clearBuffers() {
    }

}
