/*
 * Holds one invoice line as Gson maps it, binding each property to a snake_case JSON key and
 * nesting supply data in IInvoiceItemData.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * Quantity and money fields are JsonPrimitive, which keeps each JSON value as given, whether
 * number or string, for callers to convert.
 */
data class IInvoiceItem (
    @SerializedName("id") var id: String,
    @SerializedName("linenum") var linenum: Int,
    @SerializedName("dpt_id") var dptId: String?,
    @SerializedName("plu_id") var pluId: String?,
    @SerializedName("tax_id") var taxId: String?,
    @SerializedName("qty") var qty: JsonPrimitive,
    @SerializedName("price") var price: JsonPrimitive,
    @SerializedName("total") var total: JsonPrimitive,
    @SerializedName("profit") var profit: JsonPrimitive,
    @SerializedName("description") var description: String?,
    @SerializedName("price_with_tax") var priceWithTax: JsonPrimitive,
    @SerializedName("total_with_tax") var totalWithTax: JsonPrimitive,
    @SerializedName("data") var data: IInvoiceItemData
)
