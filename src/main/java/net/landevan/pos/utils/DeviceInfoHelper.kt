/*
 * Collects device details from android.os.Build into read-only properties, each set once when the
 * object is constructed. model comes from getDeviceModel, which adds the manufacturer in front of
 * the model name unless the name already starts with it, then capitalizes the first letter.
 */
package net.landevan.pos.utils

import android.content.Context
import android.os.Build
import java.util.Locale

class DeviceInfoHelper(val context: Context) {

    val model = getDeviceModel()
    val hardware = Build.HARDWARE
    val board = Build.BOARD
    val bootloader = Build.BOOTLOADER
    val user = Build.USER
    val host = Build.HOST
    val version = Build.VERSION.RELEASE
    val apiLevel = Build.VERSION.SDK_INT
    val id = Build.ID
    val time = Build.TIME
    val fingerPrint = Build.FINGERPRINT
    val display = Build.DISPLAY

    private fun getDeviceModel(): String {
        var name = Build.MODEL
        // The check ignores case. For example, manufacturer "samsung" with model "SM-T500" becomes
        // "samsung SM-T500" and then "Samsung SM-T500", while a model "Samsung X1" is kept as it
        // is.
        if (!name.lowercase(Locale.getDefault()).startsWith(Build.MANUFACTURER.lowercase(Locale.getDefault()))) {
            name = Build.MANUFACTURER + " " + Build.MODEL
        } else
            name = Build.MODEL

        return capitalize(name)
    }

    /**
     * Only the first character changes. Empty strings and strings with a non-lowercase first
     * character are returned unchanged.
     */
    private fun capitalize(str: String): String {
        if (str.isNotEmpty()) {
            val first = str.first()
            if (Character.isLowerCase(first)) {
                return Character.toUpperCase(first) + str.substring(1)
            }
        }
        return str
    }
}
