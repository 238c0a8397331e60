/*
 * Builds the reply to a "util.pong" command as a TelemetryResult covering device, build, network,
 * memory, disk, storage, uptime, battery and app version. getSystemInfo creates that result and
 * fills each section in its own try block, so a failing section keeps its defaults and the rest
 * still runs. An outer catch returns whatever was gathered. A caller then passes the same result
 * to getCachedAppInfo, which adds peripheral and build fields without touching the database, or to
 * getAppInfo, which does that and also adds database counters, peer network and message-queue
 * status.
 */
package net.landevan.pos.common.module

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Date
import java.util.Enumeration

import kotlin.UninitializedPropertyAccessException

import net.landevan.pos.common.interfaces.ISettings
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.interfaces.TelemetryBuild
import net.landevan.pos.common.interfaces.TelemetryDisk
import net.landevan.pos.common.interfaces.TelemetryMemory
import net.landevan.pos.common.interfaces.TelemetryNetwork
import net.landevan.pos.common.interfaces.TelemetryNetworkInterface
import net.landevan.pos.common.interfaces.TelemetryResult
import net.landevan.pos.common.interfaces.TelemetryStorage
import net.landevan.pos.common.interfaces.TelemetryVersions
import net.landevan.pos.common.peripherals.Betting
import net.landevan.pos.common.peripherals.PeripheralManager
import net.landevan.pos.common.peripherals.Scale

import timber.log.Timber

/**
 * Telemetry collector.
 * Collects system info, network info, and POS status for the
 * util.pong response.
 */
class Telemetry(
    private val settings: ISettings,
    private val context: Context,
) {
    /** Collect basic system telemetry (sync). */
    fun getSystemInfo(): TelemetryResult {
        // The runtime is captured once here and read only by the memory section.
        val rt = Runtime.getRuntime()

        val tel = TelemetryResult()
        // The fixed command name lets the receiver match this result as the pong reply.
        tel.cmd = "util.pong"
        tel.timestamp = Date()

        try {
            // A null posId or posName becomes "unknown", while the company name is passed through
            // even when null.
            tel.pos = settings.posId ?: "unknown"
            tel.pos_name = settings.posName ?: "unknown"
            tel.company_name = settings.posCompany

            // Android build info
            tel.android = TelemetryBuild()
            // Only the outer catch covers these two status calls, so if either throws, every later
            // section is skipped and the result has only the header and an empty build block.
            tel.scale = Scale.status()
            tel.betting = Betting.status()

            try {
                // tel.android was assigned just above, so this non-null assertion cannot fail.
                val ab = tel.android!!
                ab.id = Build.ID
                ab.display = Build.DISPLAY
                ab.product = Build.PRODUCT
                ab.device = Build.DEVICE
                ab.board = Build.BOARD
                ab.manufacturer = Build.MANUFACTURER
                ab.brand = Build.BRAND
                ab.model = Build.MODEL
                ab.bootloader = Build.BOOTLOADER
                ab.hardware = Build.HARDWARE
                ab.serial = Build.SERIAL

                // BASE_OS may be missing on older platforms
                try {
                    // NoSuchFieldError is an Error, not an Exception, so neither outer handler
                    // would catch it. This inner catch keeps version_base_os at its default and
                    // lets the remaining build fields be filled.
                    ab.version_base_os = Build.VERSION.BASE_OS
                } catch (e: NoSuchFieldError) {
                }
                ab.version_codename = Build.VERSION.CODENAME
                ab.version_incremental = Build.VERSION.INCREMENTAL
                ab.version_release = Build.VERSION.RELEASE
                ab.version_sdk_int = Build.VERSION.SDK_INT
                ab.cpu_abi = Build.CPU_ABI
            } catch (e: Exception) {
                // Only a tag is logged here, without the exception itself.
                Timber.e("android")
            }

            // Network interfaces
            tel.network = this.getNetwork()

            // Memory info
            tel.memory = TelemetryMemory()

            try {
                // Bytes become MiB by integer division by 1048576 (1024 × 1024). For example,
                // total 64 MiB and free 16 MiB give used 48. With max 256, avail_heap is 256 − 48
                // = 208.
                val used = (rt.totalMemory() - rt.freeMemory()) / 1048576
                val max = rt.maxMemory() / 1048576
                val mem = tel.memory!!
                mem.used_mem = used
                mem.max_heap = max
                mem.avail_heap = max - used
            } catch (e: Exception) {
                Timber.e(e, "memory")
            }

            // Disk space
            tel.disk = TelemetryDisk()

            try {
                val dataDir = Environment.getDataDirectory()
                val stat = StatFs(dataDir.absolutePath)
                val disk = tel.disk!!
                // Sizes are in bytes, for example 1,000,000 blocks × 4096 = 4,096,000,000. The
                // free value counts only blocks available to this app, not every free block.
                disk.total = stat.blockCountLong * stat.blockSizeLong
                disk.free = stat.availableBlocksLong * stat.blockSizeLong
            } catch (e: Exception) {
                Timber.e(e, "disk")
            }

            try {
                // Free space on the partition holding the app database
                val dataDir = context.getDatabasePath("agent.sqlite3").parentFile
                // If the database path has no parent, the assertion throws, the catch logs it and
                // data_free keeps its default. The database file itself need not exist.
                val stat = StatFs(dataDir!!.absolutePath)
                tel.disk!!.data_free = stat.availableBlocksLong * stat.blockSizeLong
            } catch (e: Exception) {
                Timber.e(e, "data partition");
            }

            // Storage usage
            tel.storage = this.getStorage();

            // Uptime (seconds since boot)
            tel.uptime = SystemClock.elapsedRealtime() / 1000;

            // Battery info (optional)
            try {
                // A null receiver registers nothing and returns the last sticky battery intent, or
                // null if there is none.
                val batteryIntent = context.registerReceiver(
                    null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)

                )
                // A null intent, or one reporting no battery, leaves both battery fields
                // untouched.
                if (batteryIntent?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false) == true) {
                    val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    if (level >= 0 && scale > 0) {
                        // Integer percent, for example level 45 on scale 50 gives 90. The −1
                        // defaults fail the guard, so the level is left unset.
                        tel.battery_level = (level * 100 / scale)
                    }

                    val status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    // A full battery is reported as charging as well.
                    tel.battery_charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL
                }
            } catch (e: Exception) {
                Timber.e(e, "battery")
            }

            // App info
            tel.versions = TelemetryVersions()

            try {
                val version =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                // Both values come from the app's own package info.
                tel.versions!!.app = version.versionName
                tel.versions!!.code = version.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e(e, "version")
            } catch (e: UninitializedPropertyAccessException) {
                // Only these two exception types are caught here; anything else reaches the outer
                // catch. Since this is the last section, nothing after it is skipped.
                Timber.e(e, "version")
            }
        } catch (e: Exception) {
            // The partly filled result is still returned below.
            Timber.e(e, "getSystemInfo failed")
        }

        return tel
    }

    /** Collect fast local app status without blocking on DB counter queries. */
    fun getCachedAppInfo(result: TelemetryResult, appState: IState) {
        // Payment terminal status
        val payment = PeripheralManager.getPayment("")
        // If no payment peripheral is returned for the empty key, terminal is set to null.
        result.terminal = payment?.status()
        result.printer = PeripheralManager.printerStatus()

        // Internet
        result.internet = PeripheralManager.getNetworkState()

        // Build info
        result.build_type = "release"
        result.build_code = appState.getBuildCode()
        // build_type and build_debug are fixed strings here; build_debug is the text "false", not
        // a boolean.
        result.build_debug = "false"
        result.build_flavor = appState.getFlavor()
    }

    /** Collect application-specific telemetry from IState. */
    fun getAppInfo(result: TelemetryResult, appState: IState) {
        // The database handle is fetched before the cached part runs and is used for the status
        // and counter calls below.
        val db = appState.getDatabase()

        this.getCachedAppInfo(result, appState)

        // Database & Network
        result.tables_offline = appState.getTablesOffline()
        // Status and counter calls go through the database, unlike the cached path.
        result.database = db.getStatus()

        // POS Network
        val posNetwork = appState.getPosNetwork()
        // With no POS network, both pos_network and peers are set to null.
        result.pos_network = posNetwork?.running
        result.peers = posNetwork?.getPeerList()

        // MQ
        result.mq_connected = appState.getMq()?.getStatus() ?: false
        // These counter queries are the work getCachedAppInfo leaves out.
        result.untransmitted = db.countUntransmitted()
        result.receiptNumber = db.receiptNumber()
        result.orderNumber = db.orderNumber()
    }

    /**
     * Database size and backups, then log files, are measured in two independent try blocks, so a
     * failure in one keeps the other's values.
     */
    private fun getStorage(): TelemetryStorage {
        val storage = TelemetryStorage()

        // Database file size
        try {
            val dbFile = context.getDatabasePath("agent.sqlite3")
            // A missing database file leaves db_size at its default while backups are still
            // counted.
            if (dbFile.exists()) {
                storage.db_size = dbFile.length()
            }

            // Backup count and total size (stored alongside .sqlite3 file)
            val dbDir = dbFile.parentFile
            if (dbDir != null) {
                var backupCount = 0
                var backupSize = 0L
                // A null listing, from an unreadable or non-directory path, is treated as an empty
                // folder.
                for (f in (dbDir.listFiles() ?: emptyArray())) {
                    // Matching is by prefix, so "agent.sqlite3.backup.1" counts and
                    // "agent.sqlite3-journal" does not.
                    if (f.isFile && f.name.startsWith("agent.sqlite3.backup.")) {
                        backupCount++
                        backupSize += f.length()
                    }
                }
                // The counts are written even when zero, whenever the directory exists.
                storage.backup_count = backupCount
                storage.backup_size = backupSize
            }
        } catch (e: Exception) {
            Timber.e(e, "storage db")
        }

        // Log files
        try {
            // A null external files directory, as when external storage is unavailable, leaves the
            // log fields at their defaults.
            val filesDir = context.getExternalFilesDir(null)
            if (filesDir != null) {
                var logCount = 0
                var logSize = 0L
                for (f in (filesDir.listFiles() ?: emptyArray())) {
                    if (f.isFile && f.name.endsWith(".log")) {
                        logCount++
                        logSize += f.length()
                    }
                }
                storage.log_count = logCount
                storage.log_size = logSize
            }
        } catch (e: Exception) {
            Timber.e(e, "storage logs")
        }

        return storage
    }


    /**
     * A LinkedHashMap keeps interfaces in the order the system enumerates them.
     */
    private fun getNetwork(): TelemetryNetwork {

        val network = TelemetryNetwork(LinkedHashMap())

        try {
            // A SocketException anywhere in the loop ends it, and interfaces already added are
            // kept.
            val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                val ni = interfaces.nextElement() as NetworkInterface
                val addresses = ni.getInetAddresses()

                // The entry is put into the map before its fields are set, so an exception midway
                // leaves a partly filled entry.
                val tni = TelemetryNetworkInterface()
                (network.interfaces as MutableMap)[ni.name] = tni;

                tni.display_name = ni.displayName
                // Raw hardware-address bytes, which may be null for interfaces without one.
                tni.hwaddr = ni.hardwareAddress
                tni.is_loopback = ni.isLoopback
                tni.is_up = ni.isUp
                tni.is_ptp = ni.isPointToPoint

                val addrs = ArrayList<String>()
                // The list is attached first and filled in place below.
                tni.addr = addrs;

                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()

                    // Restrict to IPv4 networks
                    if (addr is Inet4Address) {
                        // Only IPv4 addresses are kept; IPv6 and other address types are skipped.
                        addrs.add(addr.hostAddress!!)
                    }
                }
            }
        } catch (e: SocketException) {
            // Return whatever network info was collected
        }

        return network;
    }
}
