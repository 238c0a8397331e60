/*
 * Holds one day's sales line of a weekly report: a numeric count, with total, eat-in and take-out
 * amounts kept as strings.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IWeeklyreportDaysales(

    @SerializedName("count")
    var count: BigDecimal,

    @SerializedName("total")
    var total: String,

    @SerializedName("eat_in")
    var eatIn: String,

    @SerializedName("take_out")
    var takeOut: String
)
