/*
 * Gson-mapped tender line of a weekly report.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * total and overpay stay raw JSON primitives, which may hold a number or a string.
 */
data class IWeeklyreportTendersales(
    @SerializedName("guid") var guid: String,
    @SerializedName("name") var name: String,
    @SerializedName("total") var total: JsonPrimitive,
    @SerializedName("overpay") var overpay: JsonPrimitive
)
