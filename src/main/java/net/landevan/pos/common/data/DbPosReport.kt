/*
 * Holds a report record whose nullable fields all default to null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps capitalized JSON keys onto camelCase properties; Time is a Long while Date
 * stays a string.
 */
data class DbPosReport(
    @SerializedName("PosGuid") val posGuid: String? = null,
    @SerializedName("BusinessDayGuid") val businessDayGuid: String?= null,
    @SerializedName("Date") val date: String?= null,
    @SerializedName("State") val state: String?= null,
    @SerializedName("Time") val time: Long?= null,
    @SerializedName("Data") val data: String?= null,
)
