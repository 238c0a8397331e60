/*
 * Holds one external record as a Gson-mapped JSON object; locationId and posId are its only
 * nullable fields, and data nests an IExternalData object under the data key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IExternal(
    @SerializedName("id") var id: UUID,
    @SerializedName("location_id") var locationId: String?,
    @SerializedName("pos_id") var posId: String?,
    @SerializedName("target") var target: String,
    @SerializedName("timestamp") var timestamp: String,
    @SerializedName("type") var type: String,
    @SerializedName("status") var status: String,
    @SerializedName("request") var request: String,
    @SerializedName("response") var response: String,
    @SerializedName("data") var data: IExternalData,
)
