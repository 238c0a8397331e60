/*
 * Holds one product record as Gson reads it from JSON, with each property bound to its snake_case
 * key by @SerializedName and the nested IPluData and ISalesHistory objects kept as their own
 * types.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Gson fills this class without calling its constructor, so a key missing from the JSON can still
 * leave a non-null property such as productid holding null; base_price stays a raw JsonPrimitive,
 * so callers pick number or string.
 */
data class IPlu (
        @SerializedName("id")
        var id : UUID,
        @SerializedName("active")
        var active : Boolean,
        @SerializedName("productid")
        var productid: String,
        @SerializedName("name")
        var name: String,
        @SerializedName("taxtype")
        var taxtype: Int?,
        @SerializedName("tax_id")
        var taxId: String,
        @SerializedName("type")
        var type: Int,
        @SerializedName("receipt_name")
        var receiptName: String?,
        @SerializedName("base_price")
        var basePrice: JsonPrimitive?,
        @SerializedName("dpt_id")
        var dptId: String,
        @SerializedName("image")
        var image: String?,
        @SerializedName("image_id")
        var imageId: String?,
        @SerializedName("image_url")
        var imageUrl: String?,
        @SerializedName("image_thumb")
        var imageThumb: String?,
        @SerializedName("memo")
        var memo: String?,
        @SerializedName("data")
        var data: IPluData,
        @SerializedName("sales_history")
        var salesHistory: ISalesHistory?
)
