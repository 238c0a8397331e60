/*
 * Gson-mapped pair of a discount line type and its exact decimal amount.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class IDiscountlineDiscount (
    @SerializedName("type") var type: TDiscountLineType,
    @SerializedName("amount") var amount: BigDecimal
)
