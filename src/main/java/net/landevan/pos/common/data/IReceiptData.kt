/*
 * Holds optional receipt header, footer and image strings, each null when absent from the JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IReceiptData(
    @SerializedName("header")
    var header: String?,
    @SerializedName("footer")
    var footer: String?,
    @SerializedName("image")
    var image: String?,
)
