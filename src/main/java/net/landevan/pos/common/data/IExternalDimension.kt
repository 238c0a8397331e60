/*
 * Pairs a name with an item, both required strings mapped by Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IExternalDimension(
    @SerializedName("name") var name: String,
    @SerializedName("item") var item: String,
)
