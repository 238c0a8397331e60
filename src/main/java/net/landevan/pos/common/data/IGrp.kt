/*
 * A group record read by Gson, whose built-in UUID adapter turns the id string into a UUID; data
 * nests IGrpData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IGrp(
    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("grp_num") var grpNum: Int,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: IGrpData,
    @SerializedName("sales_history") var salesHistory: ISalesHistory?
)
