/*
 * Groups two sales-history lists, customers and month sales, under the JSON keys Gson reads.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalesHistory(
      @SerializedName(value = "customers") var customers: List<ISalesHistoryCustomers>
    , @SerializedName(value = "month_sales") var monthSales: List<ISalesHistoryMonth>
)
