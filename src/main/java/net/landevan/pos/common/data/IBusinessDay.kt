/*
 * Maps a record with PascalCase JSON keys: open and close times are nullable Long values, while
 * Json stays an unparsed string.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IBusinessDay(
        @SerializedName("Id") val id: Long,
        @SerializedName("Guid") val guid: String,
        @SerializedName("OpenTime") val openTime: Long?,
        @SerializedName("CloseTime") val closeTime: Long?,
        @SerializedName("Json") val json: String
        )
