/*
 * Wraps a list of monthly tender sales under the JSON key month_sales.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ITenderSalesHistory(
    @SerializedName("month_sales") var monthSales: List<ITenderSalesHistoryMonth>
)
