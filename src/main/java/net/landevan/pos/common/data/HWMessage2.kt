/*
 * Carries a command string plus optional fields, each defaulting to null when omitted.
 */
package net.landevan.pos.common.data

/**
 * Only cmd can be reassigned after construction.
 */
data class HWMessage2(
    var cmd: String,
    val type: String? = null,
    val id: String? = null,
    val query: String? = null,
    val receipt_number: Long? = null,
    val cashier: String? = null,
    val voided: Boolean? = null,
    val total: Long? = null)
