/*
 * Describes one invoice as a mutable data class that Gson maps to and from JSON, each property
 * bound to a snake_case key by @SerializedName. It nests the invoice data object, the line items
 * and the linked sales orders as child objects and lists.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * Only the four dates, reference, customer_id and supplier_id are nullable. Renaming a Kotlin
 * property keeps its JSON key, which comes from the annotation. The generated equals compares
 * every field, including both lists.
 */
data class IInvoice(
        @SerializedName("id") var id: UUID,
        @SerializedName("active") var active: Boolean,
        @SerializedName("location_id") var locationId: String,
        @SerializedName("customer_id") var customerId: String?,
        @SerializedName("supplier_id") var supplierId: String?,
        @SerializedName("type") var type: TInvoiceType,
        @SerializedName("invoice_num") var invoiceNum: Int,
        @SerializedName("status") var status: TInvoiceStatus,
        @SerializedName("invoice_date") var invoiceDate: Date?,
        @SerializedName("due_date") var dueDate: Date?,
        @SerializedName("entry_date") var entryDate: Date?,
        @SerializedName("payment_date") var paymentDate: Date?,
        @SerializedName("reference") var reference: String?,
        @SerializedName("data") var data: IInvoiceData,
        @SerializedName("items") var items: List<IInvoiceItem>,
        @SerializedName("salesorders") var salesorders: List<ISalesorder>
)
