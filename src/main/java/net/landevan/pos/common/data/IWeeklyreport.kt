/*
 * Describes a weekly report for one location as Gson maps it to and from JSON, with its body in a
 * nested data object.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * The JSON key location_id maps to the camel-case property locationId. weekstart and weekend stay
 * as the raw text received.
 */
data class IWeeklyreport (
        @SerializedName("id")          var id: UUID,
        @SerializedName("active")      var active: Boolean,
        @SerializedName("location_id") var locationId: String,
        @SerializedName("weekstart")   var weekstart: String,
        @SerializedName("weekend")     var weekend: String,
        @SerializedName("open")        var open: Boolean,
        @SerializedName("data")        var data: IWeeklyreportData
)
