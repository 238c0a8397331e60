/*
 * Identifies the sales receipt behind an invoice, with Gson using each annotation's JSON key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only cashier may be null.
 */
data class IInvoiceSalesReceipt(
    @SerializedName("id") var id: String,
    @SerializedName("pos_id") var posId: String,
    @SerializedName("timestamp") var timestamp: Date,
    @SerializedName("cashier") var cashier: String?,
    @SerializedName("receipt_num") var receiptNum: Int
)
