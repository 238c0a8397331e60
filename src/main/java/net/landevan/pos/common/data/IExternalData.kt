/*
 * Wraps a single nullable string read from the JSON key dummy.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IExternalData(
    @SerializedName("dummy") var dummy: String?,
)
