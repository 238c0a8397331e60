/*
 * Gson-mapped display record whose id is read through Gson's built-in UUID adapter, plus a nested
 * ICustomerdisplayData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class ICustomerdisplay(
    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: ICustomerdisplayData
)
