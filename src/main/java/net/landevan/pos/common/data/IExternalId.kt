/*
 * Pairs id and system strings with data typed Any, which Gson fills with whatever JSON value
 * arrives.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IExternalId(
    @SerializedName("id") var id: String,
    @SerializedName("data") var data: Any,
    @SerializedName("system") var system: String,
)
