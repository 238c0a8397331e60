package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Where a stock event comes from, as the other stock records name things: id, name and type.
 */
data class IStockeventSource(
    @SerializedName("id") var id: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("type") var type: String?
)
