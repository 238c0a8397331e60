/*
 * Assembles a nested map describing the device for reporting: identity from Settings, Android
 * build fields, network interfaces, heap use, data-partition size and the app version. Each
 * section's map is put into the result before it is filled. A failure inside a section's try block
 * therefore still leaves that key present, holding whatever entries were set before the error.
 * getSystemInfo calls getNetwork for the network section; the two share no state, and every call
 * builds new maps.
 */
package net.landevan.pos.runtime.module

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import net.landevan.pos.Settings
import timber.log.Timber
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

class Telemetry (
    private val settings: Settings,
    private val context: Context) {
    fun getSystemInfo(): HashMap<String, Any> {
        val runtime = Runtime.getRuntime()
        val info = HashMap<String, Any>()
        info["cmd"] = "util.pong"
        // Missing ids from settings become the string unknown, since info holds only non-null
        // values.
        info["pos"] = settings.posId ?: "unknown"
        info["pos_name"] = settings.posName ?: "unknown"

        val android = HashMap<String, Any?>()
        info["android"] = android
        try {
            android["id"] = Build.ID
            android["display"] = Build.DISPLAY
            android["product"] = Build.PRODUCT
            android["device"] = Build.DEVICE
            android["board"] = Build.BOARD
            android["manufacturer"] = Build.MANUFACTURER
            android["brand"] = Build.BRAND
            android["model"] = Build.MODEL
            android["bootloader"] = Build.BOOTLOADER
            android["hardware"] = Build.HARDWARE
            android["serial"] = Build.SERIAL
            try {
                android["version.base_os"] = Build.VERSION.BASE_OS
            } catch (t: NoSuchFieldError) {
                // BASE_OS is missing on older Android releases
            }
            android["version.codename"] = Build.VERSION.CODENAME
            android["version.incremental"] = Build.VERSION.INCREMENTAL
            android["version.release"] = Build.VERSION.RELEASE
            android["version.sdk_int"] = Build.VERSION.SDK_INT
            android["cpu_abi"] = Build.CPU_ABI
        } catch (e: Exception) {
            Timber.e("android")
        }

        info["network"] = getNetwork()

        val memory = HashMap<String, Any>()
        info["memory"] = memory
        try {
            // Used heap is total minus free, in whole MiB by integer division. Total 256 MiB and
            // free 64 MiB give 192; with a 512 MiB max heap, avail_heap is 320.
            val used_mem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
            val max_heap = runtime.maxMemory() / 1048576L

            memory["used_mem"] = used_mem
            memory["max_heap"] = max_heap
            memory["avail_heap"] = max_heap - used_mem
        } catch (e: Exception) {
            Timber.e(e, "memory")
        }

        val disk = HashMap<String, Any>()
        info["disk"] = disk
        try {
            var stat = StatFs(Environment.getDataDirectory().absolutePath)
            // Sizes are in bytes, block count times block size computed in Long so the product
            // cannot overflow Int: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
            disk["total"] = (stat.blockCount.toLong() * stat.blockSize.toLong())

            stat = StatFs(Environment.getDataDirectory().absolutePath)
            disk["free"] = (stat.availableBlocks.toLong() * stat.blockSize.toLong())
        } catch (e: Exception) {
            Timber.e(e, "disk")
        }

        val versions = HashMap<String, Any>()
        info["versions"] = versions

        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versions["app"] = pInfo.versionName
            versions["code"] = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "version")
        } catch (e: UninitializedPropertyAccessException) {
            Timber.e(e, "version")
        }

        return info
    }

    /**
     * Maps each interface name to its display name, hardware address bytes, flags and a list of
     * its IPv4 addresses; other address types are skipped. A SocketException ends the walk and
     * returns the interfaces gathered so far.
     */
    private fun getNetwork(): HashMap<String, Any> {
        val result = HashMap<String, Any>()

        try {
            val nets = NetworkInterface.getNetworkInterfaces()
            while (nets.hasMoreElements()) {
                val netint = nets.nextElement()
                val addresses = netint.inetAddresses
                val nr = HashMap<String, Any>()
                result[netint.name] = nr
                nr["display_name"] = netint.displayName
                nr["hwaddr"] = netint.hardwareAddress
                nr["is_loopback"] = netint.isLoopback
                nr["is_up"] = netint.isUp
                nr["is_ptp"] = netint.isPointToPoint

                val ips = ArrayList<String>()
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (addr is Inet4Address) {
                        ips.add(addr.hostAddress.toString())
                    }
                }
                nr["addr"] = ips
            }
        } catch (ignored: SocketException) {
        }
        return result
    }
}
