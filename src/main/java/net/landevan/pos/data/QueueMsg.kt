/*
 * Nullable PosName, PosId and Type strings plus a QueueData payload, each defaulting to null.
 */
package net.landevan.pos.data

data class QueueMsg (
    val PosName:String? = null,
    val PosId:String? = null,
    val Type:String? = null,
    val Data: QueueData? = null,
)
