/*
 * Gson-mapped payload: a list of strings under poslist and a date range under date_from and
 * date_to.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class IHourlysalesrequest(
    @SerializedName("poslist") var poslist: List<String>,
    @SerializedName("date_from") var dateFrom: Date,
    @SerializedName("date_to") var dateTo: Date
)
