/*
 * Maps one discount record of sales data to and from JSON through Gson's SerializedName keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * BigDecimal fields keep the JSON numbers exact, with no binary rounding.
 */
data class ISalesDataDiscount (
      @SerializedName(value = "discount_id") var discountId: String
    , @SerializedName(value = "amount") var amount: BigDecimal
    , @SerializedName(value = "original_amount") var originalAmount: BigDecimal
    , @SerializedName(value = "qty") var qty: BigDecimal
)
