/*
 * Wraps a native serial-port library loaded in the init block, with every operation going through
 * one native handle kept in mNativeContext. open maps logical COMn names to device paths based on
 * the Android build brand, model or device. It then tears down any earlier handle, creates and
 * opens a new one, and records in mOpened whether the native side reports the port open. Read,
 * write, wait and flush require mOpened, while setTimeout needs only a non-zero handle.
 */
package net.landevan.pos.common.platform

import android.os.Build
import java.io.IOException
import java.util.regex.Pattern
import timber.log.Timber

class SerialPort {
    /**
     * Set only from IIsOpen after open, and cleared by close, finalize and the teardown at the
     * start of open; checkOpened gates all I/O on it.
     */
    private var mOpened: Boolean = false
    /**
     * Handle returned by ICreate and passed to every native call; zero means no native object
     * exists.
     */
    private var mNativeContext: Long = 0

    /**
     * Splits port descriptor strings on tab characters.
     */
    private val FIELD_DELIM = Pattern.compile("\\t")
    init {
        try {
            // A load failure is only logged, so construction still succeeds; any later external
            // call then fails at call time.
            System.loadLibrary("jniapi")
        } catch (e: Throwable) {
            Timber.e("native code library failed to load")
        }
    }

    /**
     * Returns the native descriptor list unchanged, possibly null.
     */
    fun listPortDescriptors(): Array<String>? {
        return IGetPorts()
    }

    fun listPorts(): Array<String>? {
        // Logs the first four tab-separated fields of each descriptor and returns the same array,
        // so every entry needs at least four fields.
        val descriptions = IGetPorts()?.also {
            if (it.isNotEmpty())
                for (s in it) {
                    val fields = FIELD_DELIM.split(s)
                    Timber.i("---->" + fields[0] + ", " + fields[1] + ", " + fields[2] + ", " + fields[3])
                }
        }
        return descriptions
    }

    fun open(port: String, baudrate: Int, mtimeout: Int, bytesize: Int, stopBits: Int, parity: Int, flowcontrol: Int) {
        //Kozen d1 pos machine, use /dev/ttyS0 and /dev/ttyS1
        var portName = port
        // Only the listed COMn names are rewritten; anything else, such as a full path, passes
        // through unchanged. For example, COM3 becomes /dev/ttyUSB2 here but /dev/ttyS4 on the
        // mint branch, and COM6 maps only on the mint branch.
        if (Build.BRAND == "Kozen" && Build.MODEL == "D1") {
            when (portName) {
                "COM1" -> portName = "/dev/ttyS0"
                "COM2" -> portName = "/dev/ttyS1"
                "COM3" -> portName = "/dev/ttyUSB2"

                "COM4" -> portName = "/dev/ttyUSB3"
                "COM5" -> portName = "/dev/ttyS4"
                "COM7" -> portName = "/dev/ttyACM0"
            }
        } else if ("mint" == android.os.Build.DEVICE || "MINT" == android.os.Build.MODEL) {
            when (portName) {
                "COM1" -> portName = "/dev/ttyUSB0"
                "COM2" -> portName = "/dev/ttyUSB1"
                "COM3" -> portName = "/dev/ttyS4"
                "COM4" -> portName = "/dev/ttyS1"
                "COM5" -> portName = "/dev/ttyUSB3"
                "COM6" -> portName = "/dev/ttyUSB2"
                "COM7" -> portName = "/dev/ttyS3"
            }
        } else {
            when (portName) {
                "COM1" -> portName = "/dev/ttyUSB0"
                "COM2" -> portName = "/dev/ttyUSB1"
                "COM3" -> portName = "/dev/ttyUSB2"
                "COM4" -> portName = "/dev/ttyUSB3"
                "COM5" -> portName = "/dev/ttyS4"
                "COM7" -> portName = "/dev/ttyACM0"
            }
        }

        // One timeout value fills all five slots, the same layout setTimeout builds.
        val timeouts = intArrayOf(mtimeout, mtimeout, mtimeout, mtimeout, mtimeout)

        // An earlier handle is closed if open and then destroyed before a new one is created, so
        // reopening does not leave the old native object behind.
        if (mNativeContext != 0L) {
            if (mOpened) {
                IClose(mNativeContext)
            }
            IDestory(mNativeContext)
            mNativeContext = 0
            mOpened = false
        }
        mNativeContext = ICreate(portName, baudrate, timeouts, bytesize, parity, stopBits, flowcontrol)
        // Because mOpened comes only from IIsOpen, a failed open leaves it false and later I/O
        // throws from checkOpened.
        IOpen(mNativeContext)

        if (mNativeContext != 0L) {
            mOpened = IIsOpen(mNativeContext)
        }

    }

    @Throws(Throwable::class)
    protected fun finalize() {
        // Runs when the instance is finalized by the garbage collector, closing before destroying
        // the native object.
        if (mNativeContext != 0L) {
            IClose(mNativeContext)
            IDestory(mNativeContext)
            mNativeContext = 0
            mOpened = false
        }
    }

    @Throws(IOException::class)
    fun close() {
        // Only closes; the handle stays non-zero, so setTimeout still works and the next open
        // destroys it.
        if (mNativeContext != 0L) {
            if (mOpened) {
                IClose(mNativeContext)
                mOpened = false
            }
        }
    }
    /**
     * available, waitReadable and waitByteTimes throw when the port is not open, unlike read with
     * a buffer and write, which return sentinels.
     */
    @Throws(Exception::class)
    fun available(): Int {
        checkOpened()
        return IAvailable(mNativeContext)
    }

    @Throws(Exception::class)
    fun waitReadable(): Boolean {
        checkOpened()
        return IWaitReadable(mNativeContext)
    }

    @Throws(Exception::class)
    private fun checkOpened() {
        if (!mOpened) {
            throw Exception("Native port is not opened.")
        }
    }
    @Throws(Exception::class)
    private fun checkValid() {
        if (0L == mNativeContext) {
            throw Exception("nativeContext is null")
        }
    }
    @Throws(Exception::class)
    fun waitByteTimes(count: Int) {
        checkOpened()
        IWaitByteTimes(mNativeContext, count)
    }

    /**
     * Returns -1 when the port is not open, the buffer is null or the native read throws; the
     * exception is discarded.
     */
    fun read(buffer: ByteArray?, offset: Int, size: Int): Int {
        try {
            checkOpened()
            return IRead(mNativeContext, buffer!!, offset, size)
        } catch (e: Exception) {
        }

        return -1;
    }
    @Throws(Exception::class)
    fun read(): ByteArray? {
        checkOpened()
        // Reads exactly what IAvailable reports: a negative count gives null and zero gives an
        // empty array. If IRead delivers less, the result is trimmed, so 10 available and 7 read
        // yields a 7-byte array.
        val size = IAvailable(mNativeContext)
        if (size < 0)
            return null
        else if (size == 0) {
            return ByteArray(0)
        } else {
            val buffer = ByteArray(size)
            val rcvsize = IRead(mNativeContext, buffer, 0, size)
            if (rcvsize < size) {
                val buffer2 = ByteArray(rcvsize)
                System.arraycopy(buffer, 0, buffer2, 0, rcvsize)
                return buffer2
            }
            return buffer
        }
    }

    /**
     * Returns 0 rather than throwing when the port is not open or data is null; otherwise it
     * returns the native write result.
     */
    fun write(data: ByteArray?, size: Int): Int {
        try {
            checkOpened()
            return IWrite(mNativeContext, data!!, size)
        } catch (e: Exception) {
        }
        return 0
    }

    @Throws(Exception::class)
    fun setTimeout(serialPortTimeout: Int) {
        checkValid()
        val timeouts = intArrayOf(serialPortTimeout, serialPortTimeout, serialPortTimeout, serialPortTimeout, serialPortTimeout)
        ISetTimeout(mNativeContext, timeouts)
    }

    /**
     * The four arguments after inter_byte_timeout are ignored.
     */
    @Throws(Exception::class)
    fun setTimeout(inter_byte_timeout: Int,
                   read_timeout_constant: Int,
                   read_timeout_multiplier: Int,
                   write_timeout_constant: Int,
                   write_timeout_multiplier: Int) {
        //a single timeout for all is good enough, hang this timeout value on the interbytetimeout
        setTimeout(inter_byte_timeout)
    }
    /**
     * Errors, including a closed port, are logged instead of thrown.
     */
    fun flush() {
        try {
            checkOpened()
            IFlush(mNativeContext)
        } catch (e: Exception) {
            Timber.i("flush error $e")
        }
    }

    private external fun IAvailable(nativeContext: Long): Int
    private external fun IClose(nativeContext: Long)
    /**
     * parity comes before stop_bits here, while open takes stopBits before parity and reorders
     * them in its call.
     */
    private external fun ICreate(portName: String, baudrate: Int,
                                 timeouts: IntArray,
                                 bytesize: Int,
                                 parity: Int,
                                 stop_bits: Int,
                                 flow_control: Int): Long
    private external fun IDestory(nativeContext: Long)
    private external fun IFlush(nativeContext: Long)
    private external fun IGetPorts(): Array<String>?
    private external fun IIsOpen(nativeContext: Long): Boolean
    private external fun IOpen(nativeContext: Long)
    private external fun IRead(nativeContext: Long, buffer: ByteArray, start: Int, size: Int): Int
    private external fun ISetTimeout(nativeContext: Long, timeouts: IntArray)
    private external fun IWaitByteTimes(nativeContext: Long, count: Int)
    private external fun IWaitReadable(nativeContext: Long): Boolean
    private external fun IWrite(nativeContent: Long, data: ByteArray, size: Int): Int

    companion object {
        /**
         * Applies the same mapping as open without touching a port, so the two tables must change
         * together to stay consistent.
         */
        fun convertPortName(port: String): String {
            var name = port

            if (Build.BRAND == "Kozen" && Build.MODEL == "D1") {
                when(name) {
                    "COM1" -> name = "/dev/ttyS0"
                    "COM2" -> name = "/dev/ttyS1"
                    "COM3" -> name = "/dev/ttyUSB2"
                    "COM4" -> name = "/dev/ttyUSB3"
                    "COM5" -> name = "/dev/ttyS4"
                    "COM7" -> name = "/dev/ttyACM0"
                }
            } else if ("mint" == android.os.Build.DEVICE || "MINT" == android.os.Build.MODEL) {
                when(name) {
                    "COM1" -> name = "/dev/ttyUSB0"
                    "COM2" -> name = "/dev/ttyUSB1"
                    "COM3" -> name = "/dev/ttyS4"
                    "COM4" -> name = "/dev/ttyS1"
                    "COM5" -> name = "/dev/ttyUSB3"
                    "COM6" -> name = "/dev/ttyUSB2"
                    "COM7" -> name = "/dev/ttyS3"
                }
            } else {
                when (name) {
                    "COM1" -> name = "/dev/ttyUSB0"
                    "COM2" -> name = "/dev/ttyUSB1"
                    "COM3" -> name = "/dev/ttyUSB2"
                    "COM4" -> name = "/dev/ttyUSB3"
                    "COM5" -> name = "/dev/ttyS4"
                    "COM7" -> name = "/dev/ttyACM0"
                }
            }

            return name
        }
    }
}
