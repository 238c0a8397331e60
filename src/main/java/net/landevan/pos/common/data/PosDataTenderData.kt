/*
 * Holds a tender's settings as nullable values that default to null, so any setting can be left
 * out.
 */
package net.landevan.pos.common.data

/**
 * Data class equality and copy cover all thirteen fields; the strings are kept exactly as given.
 */
data class PosDataTenderData(
    val eft: Boolean? = null,
    val rounding: Int? = null,
    val cashdrawer: String? = null,
    val tender_use: String? = null,
    val change_type: String? = null,
    val over_tender: Boolean? = null,
    val tender_type: String? = null,
    val under_tender: Boolean? = null,
    val change_tender: String? = null,
    val lunch_voucher: String? = null,
    val printout_type: String? = null,
    val invoice_customergroup: String? = null,
    val require_comment: Boolean? = null
)
