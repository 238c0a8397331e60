/*
 * Describes one device by type, model and driver, filled by Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPosPeripheral(
    @SerializedName("type") var type: String,
    @SerializedName("model") var model: String,
    @SerializedName("driver") var driver: String,
    @SerializedName("configuration") var configuration: Any
)
