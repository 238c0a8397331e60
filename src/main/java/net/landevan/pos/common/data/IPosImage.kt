/*
 * Holds an image record's id, type, MIME type and checksum, read by Gson from JSON keys.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPosImage(
    @SerializedName("id") var id: String,
    @SerializedName("type") var type: String,
    @SerializedName("mimetype") var mimetype: String,
    @SerializedName("checksum") var checksum: String
)
