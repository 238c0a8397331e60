/*
 * Maps the nested data object: a required autogenerate flag and a nullable timesheet_calculated
 * flag.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IBusinessdayData(
    @SerializedName("autogenerate")
    var autogenerate: Boolean,
    @SerializedName("timesheet_calculated")
    var timesheetCalculated: Boolean?
)
