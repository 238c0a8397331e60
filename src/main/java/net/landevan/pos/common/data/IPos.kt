/*
 * Gson-mapped point-of-sale record that nests IPosData and an optional ISalesHistory.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Gson's built-in UUID adapter parses id from a string; salesHistory is null when the JSON omits
 * it.
 */
data class IPos(
        @SerializedName("id") var id: UUID,
        @SerializedName("active") var active: Boolean,
        @SerializedName("name") var name: String,
        @SerializedName("location_id") var locationId: String,
        @SerializedName("postype_id") var postypeId: String,
        @SerializedName("data") var data: IPosData,
        @SerializedName("sales_history") var salesHistory: ISalesHistory?
)
