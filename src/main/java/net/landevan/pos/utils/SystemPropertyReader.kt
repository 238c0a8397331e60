package net.landevan.pos.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import timber.log.Timber

/**
 * Utility to read Android system properties.
 */
object SystemPropertyReader {
    private const val GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"

    /**
     * Read the specified property from the device.
     * @param propName The name of the property to read.
     * @return The value of the property or empty String if no property value is returned.
     */
    fun read(propName: String): String {
        var process: Process? = null
        var reader: BufferedReader? = null
        try {
            process = ProcessBuilder().command(GETPROP_EXECUTABLE_PATH, propName).redirectErrorStream(true).start()
            reader = BufferedReader(InputStreamReader(process.inputStream))
            // With no output, readLine gives null. Storing that in the non-null String throws, and
            // the catch returns "".
            val line: String = reader.readLine()
            Timber.i("read System Property: " + propName + "=" + line)
            return line
        } catch (e: Exception) {
            Timber.e(e, "Failed to read System Property " + propName)
            return ""
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (ignored: IOException) {
                }

            }

            // Runs on both the success and the failure path, so the getprop child process always
            // ends.
            process?.destroy()

        }
    }

    /**
     * Read all properties from the device.
     * @return The properties read so far, keyed by the text before the first ':' of each line.
     */
    fun readAll(): Map<String, String> {
        var map = mutableMapOf<String, String>()
        var process: Process? = null
        var reader: BufferedReader? = null
        var line: String? = null
        try {
            process = ProcessBuilder().command(GETPROP_EXECUTABLE_PATH).redirectErrorStream(true).start()
            reader = BufferedReader(InputStreamReader(process.inputStream))
            do {
                line = reader.readLine()
                if (line == null)
                    break
                Timber.i("read System Property: $line")
                // A line with no ':' makes index 1 throw. The catch then returns the entries read
                // so far, and the finally block closes reader and process.
                var key = line.split(":")[0]
                var value = line.split(":", limit = 2)[1]
                map[key] = value
            } while (line != "")
            reader.close()
            process.destroy()
        } catch (e: Exception) {
            Timber.e(e, "Failed to read System Properties")
            return map
        } finally {
            try {
                reader?.close()
            } catch (ignored: IOException) {
            }
            process?.destroy()
        }
        return map
    }

    /**
     * Tries each property in turn, moving on only when the last one gave "". Any reflection
     * failure gives "".
     */
    fun getSerialNumber(): String? {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            // get is static, so the receiver passed to invoke is ignored.
            var serial = get.invoke(c, "ril.serialnumber") as String?
            if (serial == ""){
                serial = get.invoke(c, "ro.serialno") as String?
            }
            if (serial == ""){
                serial = get.invoke(c, "ro.boot.serialno") as String?
            }
            if (serial == ""){
                return get.invoke(c, "ro.kernel.androidboot.serialno") as String?
            }
            return serial
        } catch (e: Exception) {
            e.printStackTrace()
            // empty serial, better than nothing.
            return ""
        }
    }

    /**
     * Gives null if the class or method can't be found or the call fails. Each of these failures
     * is printed, not thrown.
     */
    fun getprop(key: String): String? {
        try {
            val c = Class.forName("android.os.SystemProperties")
            try {
                val methodGet = c.getDeclaredMethod("get", String::class.java)
                try {
                    return methodGet.invoke(null, key) as String
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }

            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            }

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }

        return null
    }
}
