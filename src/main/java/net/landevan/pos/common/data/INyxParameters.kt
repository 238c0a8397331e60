/*
 * Maps the Nyx settings JSON keys to two nullable properties through Gson annotations.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class INyxParameters(
    // Basic settings
    @SerializedName("active") var active: Boolean?,
    @SerializedName("apikey") var apikey: String?
)
