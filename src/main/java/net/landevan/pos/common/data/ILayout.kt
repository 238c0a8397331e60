/*
 * Holds a named layout with a UUID id, an active flag and an ILayout2Data payload for Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class ILayout(
        @SerializedName("id") var id: UUID,
        @SerializedName("active") var active: Boolean,
        @SerializedName("name") var name: String,
        @SerializedName("data") var data: ILayout2Data
)
