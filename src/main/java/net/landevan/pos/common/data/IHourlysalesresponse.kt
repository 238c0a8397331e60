/*
 * Gson-mapped pair of dates, read and written under date_from and date_to.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class IHourlysalesresponse(
    @SerializedName("date_from") var dateFrom: Date,
    @SerializedName("date_to") var dateTo: Date
)
