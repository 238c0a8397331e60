/*
 * Gson model for a table layout: its list of areas plus an optional use_map flag.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ILocationDataTables(
    @SerializedName("areas") var areas: List<ILocationDataTableArea>,
    @SerializedName("use_map") var useMap: Boolean?,
)
