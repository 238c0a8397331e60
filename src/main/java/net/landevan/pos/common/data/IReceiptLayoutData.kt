package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * @property name layout name
 * @property type layout type
 */
data class IReceiptLayoutData (
    @SerializedName("name") var name: String,
    @SerializedName("type") var type: String,
    @SerializedName("active") var active: Boolean,
    @SerializedName("template") var template: String,
    @SerializedName("precompiled") var precompiled: String?
)
