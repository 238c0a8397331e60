/*
 * Flat payload of optional text fields for command routing, payment state, errors, a QR code and
 * transaction details, nested by QueueMsg as its Data.
 */
package net.landevan.pos.common.data

/**
 * Every property is nullable and defaults to null, so a payload may set any subset.
 */
data class QueueData(
    val cmd : String? = null,
    val type : String? = null,
    val data : String? = null,
    val target : String? = null,
    val version : String? = null,
    val msg : String? = null,
    val pos_id : String? = null,
    val payment_id : String? = null,
    val id : String? = null,
    val state : String? = null,
    val guid : String? = null,
    val time : String? = null,
    val expires : String? = null,
    val html : String? = null,
    val accepted : Boolean? = null,
    val error_message : String? = null,
    val error_code : String? = null,
    val qr_code : String? = null,
    val transaction_id : String? = null,
    val transaction_time : String? = null,
    val transaction_status : String? = null
)
