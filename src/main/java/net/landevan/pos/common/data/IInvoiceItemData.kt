/*
 * Holds the extra data Gson maps for an invoice line: its supply list and an optional receipt id.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IInvoiceItemData (
    @SerializedName("supply") var supply: List<IInvoicePurchaseList>,
    @SerializedName("receipt_id") var receiptId: String?
)
