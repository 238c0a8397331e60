/*
 * Holds the optional changelog text found under an ISw record's data key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISwData(
    @SerializedName("changelog")
    var changelog: String?
)
