/*
 * Gson-mapped line for one tax, pairing its guid, name and percentage with three amounts.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The percentage is a BigDecimal, but taxAmount, taxlessAmount and totalAmount are Ints, so these
 * amounts hold no fractional part.
 */
data class ITaxLine (

    @SerializedName("taxGuid")
    var taxGuid: String,

    @SerializedName("taxName")
    var taxName: String,

    @SerializedName("taxPercent")
    var taxPercent: BigDecimal,

    @SerializedName("taxAmount")
    var taxAmount: Int,

    @SerializedName("taxlessAmount")
    var taxlessAmount: Int,

    @SerializedName("totalAmount")
    var totalAmount: Int
)
