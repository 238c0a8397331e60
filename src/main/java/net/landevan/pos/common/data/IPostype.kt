/*
 * Describes a point-of-sale type read from JSON, where Gson parses the id as a UUID and nests the
 * type's settings in IPostypeData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.util.UUID

data class IPostype(

    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("layout_id") var layoutId: String?,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: IPostypeData
)
