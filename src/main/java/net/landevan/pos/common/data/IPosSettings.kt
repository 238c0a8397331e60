/*
 * Mutable settings record that Gson reads and writes under the fixed SerializedName JSON keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so missing JSON keys simply leave null.
 */
data class IPosSettings(
    @SerializedName("language")
    var language: String?,
    @SerializedName("autoLogout")
    var autoLogout: Boolean?,
    @SerializedName("bigReceipt")
    var bigReceipt: IBigReceiptSettings?,
    @SerializedName("beepType")
    var beepType: String?,
    @SerializedName("fontSize")
    var fontSize: String?
)
