/*
 * Gson-mapped settings nested in IDpt; nullable fields stay null when their keys are absent.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * defaultTax and margin stay raw JsonPrimitive values, so a number, string or boolean is kept and
 * the caller converts it; extId and additionalFields can still arrive null.
 */
data class IDptData (
    @SerializedName("sales_dpt") var salesDpt: Boolean?,
    @SerializedName("stock_dpt") var stockDpt: Boolean?,
    @SerializedName("ex_sale") var exSale: Boolean?,
    @SerializedName("fin_rep") var finRep: Boolean?,
    @SerializedName("default_tax") var defaultTax: JsonPrimitive?,
    @SerializedName("color") var color: String?,
    @SerializedName("foreground_color") var foregroundColor: String?,
    @SerializedName("margin") var margin: JsonPrimitive?,
    @SerializedName("kitchenprinter") var kitchenprinter: Boolean?,
    @SerializedName("accounting") var accounting: IAccount?,
    @SerializedName("ext_id") var extId: List<IExternalId>,
    @SerializedName("additional_fields") var additionalFields: Map<String, String>,
)
