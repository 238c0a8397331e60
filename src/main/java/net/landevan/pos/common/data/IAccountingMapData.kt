/*
 * Holds the nested data object of an accounting map entry, read by Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IAccountingMapData(
    @SerializedName("dummy") var dummy: String?
)
