/*
 * Maps one PLU line of sales data to JSON through Gson, keyed by department, tax and PLU ids.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Quantity, price, total and profit are exact BigDecimals; only delivery is nullable.
 */
data class ISalesDataPlu(
      @SerializedName(value = "dpt_id") var dptId: String
    , @SerializedName(value = "tax_id") var taxId: String
    , @SerializedName(value = "plu_id") var pluId: String
    , @SerializedName(value = "qty") var qty: BigDecimal
    , @SerializedName(value = "price") var price: BigDecimal
    , @SerializedName(value = "total") var total: BigDecimal
    , @SerializedName(value = "profit") var profit: BigDecimal
    , @SerializedName(value = "delivery") var delivery: String?
)
