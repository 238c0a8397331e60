/*
 * Immutable report record; every field defaults to null, so callers may supply any subset.
 */
package net.landevan.pos.common.data

data class IPosReport(
    val PosGuid: String? = null,
    val BusinessdayGuid: String? = null,
    val Date: String? = null,
    val State: String? = null,
    val Time: Long? = null,
    val Data: String? = null,
)
