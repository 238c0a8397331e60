/*
 * Describes a file entry whose nullable fields all default to null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds the capitalized JSON keys to these camelCase properties when Gson reads or
 * writes them.
 */
data class DbFile(
    @SerializedName("ImageId") val imageId: String? = null,
    @SerializedName("Type") val type: String? = null,
    @SerializedName("Mime") val mime: String? = null,
    @SerializedName("CheckSum") val checkSum: String? = null,
)
