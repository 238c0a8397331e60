/*
 * Wraps a native serial-port library through JNI and keeps an opaque native context handle in
 * mNativeContext plus an open flag in mOpened. open turns a COM name into a device node, tears
 * down any earlier context, then creates a new one and sets mOpened from the native open state.
 * The read, write, wait and flush calls check that flag before passing the handle to native code.
 * close only closes the port, while finalize and the next open destroy the context. setTimeout
 * needs only a live context, not an open port.
 */
package com.pelribex.hardware.serial

import android.os.Build
import java.io.IOException
import java.util.regex.Pattern
import timber.log.Timber

class SerialPort {
    /**
     * Opaque handle returned by ICreate and passed back to every native call; zero means no native
     * context exists.
     */
    private var mNativeContext: Long = 0
    /**
     * True only while a context exists and IIsOpen reported it open; checkOpened gates I/O on this
     * flag alone.
     */
    private var mOpened = false
    /**
     * Splits each port descriptor returned by IGetPorts on tab characters, used only by listPorts.
     */
    private val FIELD_DELIM: Pattern = Pattern.compile("\\t")

    init {
        try {
            // The library is loaded for every instance. A failure is only logged, so the
            // constructor still succeeds and the error surfaces at the first external call
            // instead.
            System.loadLibrary("PELRIBEXSerialPortJNI")
        } catch (e: Throwable) {
            Timber.e("native code library failed to load")
        }
    }

    // Maps COMx names to device nodes; the Kozen D1 uses its own layout.
    fun open(port: String, baudrate: Int, mtimeout: Int, bytesize: Int, stopBits: Int, parity: Int, flowcontrol: Int) {
        var port = port
        // None of the tables below has an else branch, so names outside them, including COM6, pass
        // through unchanged. A full device path such as /dev/ttyS3 can therefore be given
        // directly.
        if (Build.BRAND == "Kozen")
        {
            // On the matching model, COM1 and COM2 map to /dev/ttyS0 and /dev/ttyS1 instead of USB
            // nodes. COM3 to COM7 map as in the other tables.
            if (Build.MODEL == "D1") {
                when (port) {
                    "COM1" -> port = "/dev/ttyS0"
                    "COM2" -> port = "/dev/ttyS1"
                    "COM3" -> port = "/dev/ttyUSB2"
                    "COM4" -> port = "/dev/ttyUSB3"
                    "COM5" -> port = "/dev/ttyS4"
                    "COM7" -> port = "/dev/ttyACM0"
                }
            } else {
                // Other models of the same brand use exactly the same table as every other device
                // below.
                when (port) {
                    "COM1" -> port = "/dev/ttyUSB0"
                    "COM2" -> port = "/dev/ttyUSB1"
                    "COM3" -> port = "/dev/ttyUSB2"
                    "COM4" -> port = "/dev/ttyUSB3"
                    "COM5" -> port = "/dev/ttyS4"
                    "COM7" -> port = "/dev/ttyACM0"
                }
            }
        } else {
            when (port) {
                "COM1" -> port = "/dev/ttyUSB0"
                "COM2" -> port = "/dev/ttyUSB1"
                "COM3" -> port = "/dev/ttyUSB2"
                "COM4" -> port = "/dev/ttyUSB3"
                "COM5" -> port = "/dev/ttyS4"
                "COM7" -> port = "/dev/ttyACM0"
            }
        }
        // The single timeout value fills all five timeout slots passed to ICreate, the same layout
        // setTimeout builds later.
        val timeouts = intArrayOf(mtimeout, mtimeout, mtimeout, mtimeout, mtimeout)
        // Any earlier context is closed and destroyed before a new one is created.
        if (mNativeContext != 0L) {
            // IClose runs only if the port was open, but the context is destroyed either way and
            // both fields are reset before ICreate.
            if (mOpened) IClose(mNativeContext)
            IDestory(mNativeContext)
            mNativeContext = 0
            mOpened = false
        }
        // A zero context means creation failed. In that case mOpened is false, so checkOpened
        // keeps rejecting calls.
        mNativeContext = ICreate(port, baudrate, timeouts, bytesize, parity, stopBits, flowcontrol)
        // A non-zero context for which IIsOpen returns false also leaves mOpened false. That
        // context is kept and only released by the next open or finalize.
        mOpened = mNativeContext != 0L && IIsOpen(mNativeContext)
    }

    /**
     * Closes before destroying, because the context must still exist for IClose. The native
     * context is destroyed and zeroed here and when open replaces it.
     */
    protected fun finalize() {
        // Unlike open, this path calls IClose without first checking mOpened.
        if (mNativeContext != 0L) {
            IClose(mNativeContext)
            IDestory(mNativeContext)
            mNativeContext = 0
            mOpened = false
        }
    }

    @Throws(IOException::class)
    fun close() {
        // Only closes the port and keeps the native context. The context is released later by
        // finalize or a later open.
        if (mNativeContext != 0L) {
            // A second close call does nothing here, because mOpened is already false.
            if (mOpened) {
                IClose(mNativeContext)
                mOpened = false
            }
        }
    }

    /**
     * Returns the native count of waiting bytes; read() treats a negative count as an error and
     * zero as an empty result.
     */
    fun available(): Int {
        checkOpened()
        return IAvailable(mNativeContext)
    }

    fun waitReadable(): Boolean {
        checkOpened()
        return IWaitReadable(mNativeContext)
    }

    /**
     * Throws a plain Exception, not IOException, so callers of available, waitReadable,
     * waitByteTimes, flush and the array-returning read must catch Exception.
     */
    private fun checkOpened() {
        if (!mOpened) {
            throw Exception("Native port is not opened.")
        }
    }

    /**
     * Checks only that a context exists, so it passes for a created but closed port; only
     * setTimeout uses it.
     */
    private fun checkValid() {
        if (0L == mNativeContext) {
            throw Exception("nativeContext is null")
        }
    }

    fun waitByteTimes(count: Int) {
        checkOpened()
        IWaitByteTimes(mNativeContext, count)
    }

    /**
     * open treats a zero return as a failed creation.
     */
    @Suppress("KotlinJniMissingFunction")
    private external fun ICreate(port: String, baudrate: Int, timeouts: IntArray, bytesize: Int, parity: Int, stopBits: Int, flowControl: Int): Long

    @Suppress("KotlinJniMissingFunction")
    private external fun IDestory(context: Long)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetPort(context: Long): String?

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetPort(context: Long, port: String?)

    @Suppress("KotlinJniMissingFunction")
    private external fun IOpen(context: Long)

    @Suppress("KotlinJniMissingFunction")
    private external fun IClose(context: Long)

    @Suppress("KotlinJniMissingFunction")
    private external fun IIsOpen(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun IAvailable(context: Long): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun IWaitReadable(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun IWaitForChange(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetBaudrate(context: Long): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetBaudrate(context: Long, baudrate: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetCD(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetCTS(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetDSR(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetDTR(context: Long, is_enable: Boolean)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetRI(context: Long): Boolean

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetRTS(context: Long, is_enable: Boolean)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetTimeout(context: Long): IntArray

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetTimeout(context: Long, timeouts: IntArray)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetBytesize(context: Long): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetBytesize(context: Long, bytesize: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetParity(context: Long): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetParity(context: Long, parity: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetStopbits(context: Long): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetStopbits(context: Long, stopbits: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetFlowcontrol(context: Long): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetFlowcontrol(context: Long, flowcontrol: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun IFlush(context: Long)

    @Suppress("KotlinJniMissingFunction")
    private external fun IFlushInput(context: Long)

    @Suppress("KotlinJniMissingFunction")
    private external fun IFlushOutput(context: Long)

    @Suppress("KotlinJniMissingFunction")
    private external fun ISendBreak(context: Long, duration: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun ISetBreak(context: Long, is_enable: Boolean)

    @Suppress("KotlinJniMissingFunction")
    private external fun IWaitByteTimes(context: Long, count: Int)

    @Suppress("KotlinJniMissingFunction")
    private external fun IRead(context: Long, buffer: ByteArray, offset: Int, size: Int): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun IReadline(context: Long, size: Int, separator: String?): String?

    @Suppress("KotlinJniMissingFunction")
    private external fun IReadlines(context: Long, size: Int, separator: String?): Array<String>?

    @Suppress("KotlinJniMissingFunction")
    private external fun IWrite(context: Long, data: ByteArray, size: Int): Int

    @Suppress("KotlinJniMissingFunction")
    private external fun IGetNumOfPorts(): Int

    /**
     * Each entry is a tab-separated descriptor string; listPorts logs its first four fields.
     */
    @Suppress("KotlinJniMissingFunction")
    private external fun IGetPorts(): Array<String>?

    fun listPortDescriptors(): Array<String>? {
        return IGetPorts()
    }

    fun listPorts(): Array<String>? {
        val ports = IGetPorts()
        if (ports != null && ports.isNotEmpty()) {
            for (port in ports) {
                val descriptor = FIELD_DELIM.split(port)
                Timber.i("---->" + descriptor[0] + ", " + descriptor[1] + ", " + descriptor[2] + ", " + descriptor[3])
            }
        }
        return ports
    }

    /**
     * Read data from the port, return Null if data could not be read.
     * @throws Exception
     */
    fun read(): ByteArray? {
        // Gives null when available reports an error, an empty array when nothing is waiting, and
        // otherwise the bytes actually read.
        var data: ByteArray? = null
        checkOpened()
        val avalb = IAvailable(mNativeContext)
        if (avalb < 0) {
            // data stays null
        } else if (avalb == 0) {
            data = ByteArray(0)
        } else {
            data = ByteArray(avalb)
            // IRead may return fewer bytes than available reported, and the array is then trimmed
            // to that count. For example, 10 available and 7 read gives a 7-byte array.
            val rl = IRead(mNativeContext, data, 0, data.size)
            if (rl < data.size) {
                val tmd = ByteArray(rl)
                System.arraycopy(data, 0, tmd, 0, rl)
                data = tmd
            }
        }
        return data
    }

    /**
     * @return -1 for read error.
     */
    fun read(buffer: ByteArray?, offset: Int, size: Int): Int {
        // Both checkOpened's Exception and the NullPointerException from a null buffer are caught,
        // so every failure becomes -1.
        try {
            checkOpened()
            return IRead(mNativeContext, buffer!!, offset, size)
        } catch (e: Exception) {
        }
        return -1
    }

    /**
     * @return 0 for write error.
     */
    fun write(data: ByteArray?, size: Int): Int {
        // As in read, a closed port or null data is reported through the return value, here 0,
        // rather than thrown.
        try {
            checkOpened()
            return IWrite(mNativeContext, data!!, size)
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * @throws Exception
     */
    @Throws(Exception::class)
    fun setTimeout(serialPortTimeout: Int) {
        // Needs only a live context, so timeouts can be changed while the port is closed. It
        // throws only if no context was ever created.
        checkValid()
        // Example: setTimeout(500) sends the array [500, 500, 500, 500, 500] to ISetTimeout.
        val timeouts = IntArray(5)
        timeouts[0] = serialPortTimeout
        timeouts[1] = serialPortTimeout
        timeouts[2] = serialPortTimeout
        timeouts[3] = serialPortTimeout
        timeouts[4] = serialPortTimeout
        ISetTimeout(mNativeContext, timeouts)
    }

    // Only the inter-byte timeout is applied, to all timeout slots.
    @Throws(Exception::class)
    fun setTimeout(
            inter_byte_timeout: Int,
            read_timeout_constant: Int,
            read_timeout_multiplier: Int,
            write_timeout_constant: Int,
            write_timeout_multiplier: Int,
    ) {
        setTimeout(inter_byte_timeout)
    }

    fun flush() {
        // IFlush runs only after checkOpened passes, so flushing a closed port throws Exception.
        checkOpened()
        IFlush(mNativeContext)
    }
}
