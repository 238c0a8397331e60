/*
 * Holds one network interface's telemetry values; every property is nullable and defaults to null
 * when not supplied.
 */
package net.landevan.pos.common.interfaces

data class TelemetryNetworkInterface (
    var display_name: String? = null,
    var hwaddr: ByteArray? = null,
    var is_loopback: Boolean? = null,
    var is_up: Boolean? = null,
    var is_ptp: Boolean? = null,
    var addr: ArrayList<String>? = null
)
