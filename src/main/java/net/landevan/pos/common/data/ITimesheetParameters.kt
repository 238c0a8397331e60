/*
 * Carries timesheet settings for Gson, which maps them from JSON keys such as
 * add_minutes_after_shift.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Both minute adjustments may be null, while wages lists ITimesheetWage definitions.
 */
data class ITimesheetParameters(
    @field:SerializedName("active")
    var active: Boolean,
    @field:SerializedName("add_minutes_after_shift")
    var addMinutesAfterShift: BigDecimal?,
    @field:SerializedName("sub_minutes_before_shift")
    var subMinutesBeforeShift: BigDecimal?,
    @field:SerializedName("wages")
    var wages: List<ITimesheetWage>
)
