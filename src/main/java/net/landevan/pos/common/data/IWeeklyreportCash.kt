/*
 * Holds one set of cash totals from a weekly report, which Gson maps from the JSON key in each
 * annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IWeeklyreportCash(

    @SerializedName("endCash")
    var endCash: BigDecimal,

    @SerializedName("paidOuts")
    var paidOuts: BigDecimal,

    @SerializedName("beginCash")
    var beginCash: BigDecimal,

    @SerializedName("cashDrops")
    var cashDrops: BigDecimal
)
