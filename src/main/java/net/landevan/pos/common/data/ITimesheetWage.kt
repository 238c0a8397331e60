/*
 * Describes one wage definition for Gson serialization, with every field declared non-null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * days holds Boolean flags; timeFrom and timeTo stay plain strings, unparsed here.
 */
data class ITimesheetWage(
    @field:SerializedName("id")
    var id: String,
    @field:SerializedName("name")
    var name: String,
    @field:SerializedName("other")
    var other: String,
    @field:SerializedName("time_from")
    var timeFrom: String,
    @field:SerializedName("time_to")
    var timeTo: String,
    @field:SerializedName("days")
    var days: List<Boolean>
)
