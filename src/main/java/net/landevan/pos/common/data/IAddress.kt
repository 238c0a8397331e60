package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Interface for Address field
 */
data class IAddress (
    @SerializedName("line1") var line1: String,
    @SerializedName("line2") var line2 : String?,
    @SerializedName("postnumber") var postnumber : String,
    @SerializedName("city") var city : String,
    @SerializedName("country") var country : String?
)
