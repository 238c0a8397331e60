/*
 * Gson-mapped discount match; salesLines holds IDiscountSalesline criteria as a list of inner
 * lists, and sell holds IDiscountSellline entries.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IDiscountMatch(
        @SerializedName("order") var order: TDiscountOrder?,
        @SerializedName("apply") var apply: String?,
        @SerializedName("salesLines") var salesLines: List<List<IDiscountSalesline>>,
	    @SerializedName("sell") var sell: List<IDiscountSellline>
)
