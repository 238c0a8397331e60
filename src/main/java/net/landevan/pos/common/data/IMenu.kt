/*
 * Maps one menu to and from JSON through Gson, keyed by the SerializedName strings, with its
 * contents nested in data.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IMenu(
    @SerializedName("id")
    var id: UUID,

    @SerializedName("active")
    var active: Boolean,

    @SerializedName("name")
    var name: String,

    @SerializedName("data")
    var data: IMenuData
)
