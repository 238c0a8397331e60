/*
 * Holds one telemetry snapshot of a point-of-sale terminal as nullable, mutable properties, and
 * flattens a subset of them into a string map for reporting. Every property defaults to null, so
 * callers can build an empty snapshot and fill in fields afterwards; data() reads whatever is set
 * at the time it is called.
 */
package net.landevan.pos.common.interfaces

import java.util.Date
import net.landevan.pos.PeerData
import net.landevan.pos.common.peripherals.PrinterStatus

data class TelemetryResult(
    var cmd: String? = null,
    var timestamp: Date? = null,
    var android: TelemetryBuild? = null,
    var pos: String? = null,
    var pos_name: String? = null,
    var company_name: String? = null,
    var terminal: TerminalStatus? = null,
    var tables_offline: Boolean? = null,
    var database: HashMap<String, Any>? = null,
    var pos_network: Boolean? = null,
    var peers: Map<String, PeerData>? = null,
    var mq_connected: Boolean? = null,
    var hub2_node: String? = null,
    var build_type: String? = null,
    var build_code: Int? = null,
    var build_debug: String? = null,
    var build_flavor: String? = null,
    var internet: Boolean? = null,
    var untransmitted: Long? = null,
    var receiptNumber: Int? = null,
    var orderNumber: Int? = null,
    var printer: PrinterStatus? = null,
    var network: TelemetryNetwork? = null,
    var memory: TelemetryMemory? = null,
    var disk: TelemetryDisk? = null,
    var versions: TelemetryVersions? = null,
    var storage: TelemetryStorage? = null,
    var uptime: Long? = null,
    var battery_level: Int? = null,
    var battery_charging: Boolean? = null,
    var scale: String? = null,
    var betting: String? = null
)
{
    /**
     * Copies only flat values and a few nested fields into a new map, leaving out collections and
     * objects such as peers, database, printer, memory and disk.
     */
    fun data(): Map<String, String?>
    {
        val data = HashMap<String, String?>()
        data["pos"] = pos
        data["company_name"] = company_name
        // Kotlin's toString on a nullable value yields the text "null" when unset, so these
        // entries are never null: receiptNumber 42 gives "42", while an unset receiptNumber gives
        // "null".
        data["receiptNumber"] = receiptNumber.toString()
        data["orderNumber"] = orderNumber.toString()
        data["untransmitted"] = untransmitted.toString()
        data["internet"] = internet.toString()
        data["build_type"] = build_type.toString()
        data["build_debug"] = build_debug.toString()
        data["build_flavor"] = build_flavor.toString()
        // Safe calls store a real null when android is absent, unlike the toString entries above.
        data["android_board"] = android?.board
        data["android_hardware"] = android?.hardware
        data["android_brand"] = android?.brand
        data["android_model"] = android?.model
        data["android_product"] = android?.product
        // The terminal entries likewise stay null when terminal is unset.
        data["terminal_connected"] = terminal?.connected
        data["terminal_version"] = terminal?.baxiVersion
        data["terminal_status"] = terminal?.status
        data["tables_offline"] = tables_offline.toString()
        data["pos_network"] = pos_network.toString()
        data["internet"] = internet.toString()
        return data
    }
}
