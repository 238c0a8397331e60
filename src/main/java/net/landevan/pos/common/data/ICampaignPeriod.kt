/*
 * Weights one reference date range; weight is kept as a raw JsonPrimitive, either a JSON number or
 * string.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

data class ICampaignPeriod(
    @SerializedName("start_date")
    var startDate: String,

    @SerializedName("end_date")
    var endDate: String,

    @SerializedName("weight")
    var weight: JsonPrimitive
)
