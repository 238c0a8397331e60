/*
 * Gson model of the receipt_templates section, with one string per template.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Only controlReceipt and customerReceipt are declared non-null, but Gson fills fields by
 * reflection and does not enforce this when a key is missing.
 */
data class IPostypeReceiptTemplates(
        @SerializedName("control_receipt")
        var controlReceipt: String,
        @SerializedName("customer_receipt")
        var customerReceipt: String,
        @SerializedName("kitchen_print")
        var kitchenPrint: String?,
        @SerializedName("special_tx")
        var specialTx: String?,
        @SerializedName("subtotal_bill")
        var subtotalBill: String?,
        @SerializedName("report")
        var report: String?
)
