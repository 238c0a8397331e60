/*
 * Gson-mapped record of an id, a name and a dpt_num value read as BigDecimal to keep exact
 * decimals.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IStockeventitemDpt (
    @SerializedName("id")    var id: String,
    @SerializedName("name")    var name: String,
    @SerializedName("dpt_num")    var dptNum: BigDecimal
)
