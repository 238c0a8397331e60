/*
 * Nullable Gson-mapped configuration record; the JSON key use_reader binds to the camel-case
 * property useReader.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPosVippsConfig(
    @SerializedName("mss")
    var mss: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("test")
    var test: Boolean?,
    @SerializedName("use_reader")
    var useReader: Boolean?
)
