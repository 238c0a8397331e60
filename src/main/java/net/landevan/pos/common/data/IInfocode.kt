/*
 * Gson-mapped record pairing a UUID identity, active flag and name with a TInfocodeType value and
 * an IInfocodeData value.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class IInfocode (
    @SerializedName("id") var id: UUID,
    @SerializedName("active") var active: Boolean,
    @SerializedName("name") var name: String,
    @SerializedName("type") var type: TInfocodeType,
    @SerializedName("data") var data: IInfocodeData
)
