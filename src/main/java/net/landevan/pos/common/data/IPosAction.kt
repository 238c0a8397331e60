/*
 * Gson-mapped POS action with an id, a TPosActionName and a payload.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * data is Any, so Gson yields maps, lists or primitives.
 */
data class IPosAction(
        @SerializedName("id") var id: String,
        @SerializedName("name") var name: TPosActionName,
        @SerializedName("data") var data: Any
)
