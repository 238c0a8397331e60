/*
 * Reads price tag JSON into a tags string plus line1 and line2, all nullable.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPricetagData(
        @SerializedName("tags")
        var tags : String?,
        @SerializedName("line1")
        var line1 : String?,
        @SerializedName("line2")
        var line2 : String?

)
