/*
 * Gson-mapped record: each property reads and writes the JSON key named in its SerializedName
 * annotation, and the nested data key is held as an ISwData object.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class ISw(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("active")
    var active: Boolean,
    @SerializedName("name")
    var name: String,
    @SerializedName("is_prod")
    var isProd: Boolean,
    @SerializedName("is_beta")
    var isBeta: Boolean,
    @SerializedName("is_dev")
    var isDev: Boolean,
    @SerializedName("data")
    var data: ISwData
)
