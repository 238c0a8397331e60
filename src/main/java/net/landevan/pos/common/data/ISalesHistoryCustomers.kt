/*
 * Pairs a date string with a BigDecimal value under JSON key c, mapped by Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ISalesHistoryCustomers(
      @SerializedName(value = "date") var date: String
    , @SerializedName(value = "c") var c: BigDecimal
)
