/*
 * Gift card settings as Gson reads them; numbering may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IGiftcardData(
    @SerializedName("active") var active: Boolean,
    @SerializedName("numbering") var numbering: String?
)
