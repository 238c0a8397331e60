/*
 * Holds one franchising fee as Gson maps it from JSON keys; account and percent are JsonPrimitive,
 * so a JSON string or number both fit.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

data class IFranchisingFee(
    @SerializedName("name") var name: String,
    @SerializedName("type") var type: String,
    @SerializedName("account") var account: JsonPrimitive,
    @SerializedName("percent") var percent: JsonPrimitive,
    @SerializedName("valid_from") var validFrom: String?,
    @SerializedName("valid_to") var validTo: String?
)
