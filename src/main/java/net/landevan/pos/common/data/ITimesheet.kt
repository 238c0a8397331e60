/*
 * Maps one cashier timesheet to and from JSON through Gson, binding snake_case keys such as log_on
 * to camelCase properties.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.UUID

/**
 * logOn and logOff are kept as Strings, hours as a BigDecimal; no property is declared nullable.
 */
data class ITimesheet(
    @field:SerializedName("id")
    var id: UUID,
    @field:SerializedName("cashier_id")
    var cashierId: String,
    @field:SerializedName("businessday_id")
    var businessdayId: String,
    @field:SerializedName("state")
    var state: String,
    @field:SerializedName("hours")
    var hours: BigDecimal,
    @field:SerializedName("log_on")
    var logOn: String,
    @field:SerializedName("log_off")
    var logOff: String,
    @field:SerializedName("edited")
    var edited: Boolean,
    @field:SerializedName("data")
    var data: ITimesheetData
)
