/*
 * Groups one named floor-plan area with its walls, tables and optional image, as Gson reads them
 * from JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ILocationDataTableArea(
    @SerializedName("name")
    var name: String,
    @SerializedName("walls")
    var walls: List<ILocationDataTableWall>,
    @SerializedName("tables")
    var tables: List<ILocationDataTable>,
    @SerializedName("image")
    var image: String?
)
