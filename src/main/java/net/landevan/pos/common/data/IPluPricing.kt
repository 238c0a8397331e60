/*
 * Pairs a pricing type string with an amount kept as a raw JSON primitive.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

data class IPluPricing(
        @SerializedName("type")
        var type: String,
        @SerializedName("amount")
        var amount: JsonPrimitive?
)
