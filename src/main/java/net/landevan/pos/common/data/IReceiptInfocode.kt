/*
 * Gson-mapped infocode entry with string id and type; target and value may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IReceiptInfocode (
    @SerializedName("id") var id: String,
    @SerializedName("type") var type: String,
    @SerializedName("target") var target: String?,
    @SerializedName("value") var value: Int?
)
