/*
 * Holds one receipt record that Gson reads from or writes to JSON. Each property is bound to a
 * capitalized key through its SerializedName annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null.
 */
data class DbReceipt(
    @SerializedName("Id") val id: Long? = null,
    @SerializedName("Number") val number: Long? = null,
    @SerializedName("Type") val type: String? = null,
    @SerializedName("BusinessDayGuid") val businessDayGuid: String? = null,
    @SerializedName("Time") val time: String? = null,
    @SerializedName("Cashier") val cashier: String? = null,
    @SerializedName("Json") val json: String? = null,
    @SerializedName("Sync") val sync: Boolean? = null,
    @SerializedName("Void") val void: Boolean? = null,
    @SerializedName("Total") val total: Long? = null,
    @SerializedName("OrderNum") val orderNum: Long? = null,
)
