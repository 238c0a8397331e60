/*
 * Holds the invoice's payload as a Gson-mapped data class: sales receipts, payments, external ids,
 * references, notes and extra string fields, each bound to its snake_case JSON key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * The three lists and the additional_fields string-to-string map are non-null. Version, language,
 * receipts_and_products, both refs and notes are nullable.
 */
data class IInvoiceData(
        @SerializedName("version") var version: Int?,
        @SerializedName("language") var language: TInvoiceLanguage?,
        @SerializedName("sales_receipts") var salesReceipts: List<IInvoiceSalesReceipt>,
        @SerializedName("receipts_and_products") var receiptsAndProducts: TInvoiceReceiptsType?,
        @SerializedName("payments") var payments: List<IInvoicePayment>,
        @SerializedName("ext_id") var extId: List<IExternalId>,
        @SerializedName("your_ref") var yourRef: String?,
        @SerializedName("our_ref") var ourRef: String?,
        @SerializedName("notes") var notes: String?,
        @SerializedName("additional_fields") var additionalFields: Map<String, String>
)
