/*
 * Holds one timesheet wage line for Gson, with each field bound to its JSON key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * cost and hours use BigDecimal for exact decimal amounts; start and end stay strings.
 */
data class ITimesheetWages(
    @field:SerializedName("end")
    var end: String,
    @field:SerializedName("cost")
    var cost: BigDecimal,
    @field:SerializedName("name")
    var name: String,
    @field:SerializedName("wage")
    var wage: String,
    @field:SerializedName("hours")
    var hours: BigDecimal,
    @field:SerializedName("start")
    var start: String
)
