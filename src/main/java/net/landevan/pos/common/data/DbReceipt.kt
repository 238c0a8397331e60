package net.landevan.pos.common.data

/**
 * All fields default to null, so a row can be built with only some values set.
 */
data class DbReceipt(
    val Id: Long? = null,
    val Number: Long? = null,
    val Type: String? = null,
    val BusinessDayGuid: String? = null,
    val Time: String? = null,
    val Cashier: String? = null,
    val Json: String? = null,
    val Sync: Boolean? = null,
    val Void: Boolean? = null,
    val Total: Long? = null,
    val OrderNum: Long? = null,
)
