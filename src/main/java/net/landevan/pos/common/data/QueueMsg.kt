/*
 * Envelope pairing PosName, PosId and Type with one optional QueueData payload, every field
 * defaulting to null.
 */
package net.landevan.pos.common.data

data class QueueMsg(
     val PosName : String? = null,
     val PosId : String? = null,
     val Type : String? = null,
     val Data : QueueData? = null
)
