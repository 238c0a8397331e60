/*
 * Maps one tender entry of sales data to JSON through Gson, with its type, total and overpay.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ISalesDataTender(
      @SerializedName(value = "tender_id") var tenderId: String
    , @SerializedName(value = "type") var type: String
    , @SerializedName(value = "total") var total: BigDecimal
    , @SerializedName(value = "overpay") var overpay: BigDecimal
)
