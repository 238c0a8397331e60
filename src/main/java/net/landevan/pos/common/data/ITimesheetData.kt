/*
 * Holds one timesheet entry for Gson, binding each field to the snake_case JSON key in its
 * annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Only loginTime and wages are declared non-null; wages holds ITimesheetWages entries.
 */
data class ITimesheetData(
    @field:SerializedName("location")
    var location: String?,
    @field:SerializedName("login_trx")
    var loginTrx: String?,
    @field:SerializedName("login_time")
    var loginTime: String,
    @field:SerializedName("logoff_trx")
    var logoffTrx: String?,
    @field:SerializedName("logoff_time")
    var logoffTime: String?,
    @field:SerializedName("wages")
    var wages: List<ITimesheetWages>,
    @field:SerializedName("close_day_trx")
    var closeDayTrx: String?
)
