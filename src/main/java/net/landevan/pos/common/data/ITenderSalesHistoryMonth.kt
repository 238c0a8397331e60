/*
 * Holds one month of tender sales for Gson: a Date, a decimal count and a total kept as text.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

data class ITenderSalesHistoryMonth(
    @field:SerializedName("date")
    var date: Date,
    @field:SerializedName("count")
    var count: BigDecimal,
    @field:SerializedName("total")
    var total: String
)
