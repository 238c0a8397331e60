/*
 * Maps an infocode record to JSON through Gson, keeping its id, target and value as plain strings.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalesDataInfocode(
      @SerializedName(value = "infocode_id") var infocodeId: String
    , @SerializedName(value = "target") var target: String
    , @SerializedName(value = "value") var value: String
)
