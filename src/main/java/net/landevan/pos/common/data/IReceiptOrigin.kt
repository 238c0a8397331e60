/*
 * Gson-mapped reference to another receipt by id and BigDecimal number; type may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class IReceiptOrigin (
    @SerializedName("id") var id: String,
    @SerializedName("receiptNumber") var receiptNumber: BigDecimal,
    @SerializedName("type") var type: String?
)
