package net.landevan.pos.common.data

/**
 * As a data class, equality compares all six fields, Json included.
 */
data class DbReceiptStore(
    val Id: Long? = null,
    val Time: String? = null,
    val Clerk: String? = null,
    val Number: Long? = null,
    val OrderNumber: Long? = null,
    val Json: String? = null
)
