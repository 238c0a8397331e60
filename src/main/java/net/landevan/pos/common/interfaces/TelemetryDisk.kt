/*
 * Holds nullable disk size figures, each defaulting to null.
 */
package net.landevan.pos.common.interfaces

data class TelemetryDisk(
    var total: Long? = null,
    var free: Long? = null,
    var data_free: Long? = null
)
