/*
 * Holds nullable memory figures, each defaulting to null.
 */
package net.landevan.pos.common.interfaces

data class TelemetryMemory(
    var used_mem: Long? = null,
    var max_heap: Long? = null,
    var avail_heap: Long? = null
)
