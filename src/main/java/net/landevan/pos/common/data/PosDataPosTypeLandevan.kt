/*
 * Holds nullable barcode flags; each defaults to null, so an unset flag stays distinct from false.
 */
package net.landevan.pos.common.data

data class PosDataPosTypeLandevan(
    val barcode_customer: Boolean? = null,
    val barcode_nyx: Boolean? = null,
    val barcode_stockmann: Boolean? = null,
    val barcode_intellipocket: Boolean? = null,
    val barcode_giftcard: Boolean? = null
)
