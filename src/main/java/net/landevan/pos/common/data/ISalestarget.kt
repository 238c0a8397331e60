/*
 * Models a sales target for Gson: its name, location, type, active period, a data selector of
 * codes, and a list of target entries.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * Start and end are java.util.Date, parsed with Gson's date format; only endDate is nullable, so a
 * target may have no end.
 */
data class ISalestarget(
        @SerializedName ("id")              var id: UUID,
        @SerializedName("active")           var active: Boolean,
        @SerializedName("name")             var name: String,
        @SerializedName("location_id")      var locationId: String,
        @SerializedName("start_date")       var startDate: Date,
        @SerializedName("end_date")         var endDate: Date?,
        @SerializedName("type")             var type: String,
        @SerializedName("data")             var data: ISalestargetData, // {target:{plu:[],dpt:[],grp:[]}}
        @SerializedName("targets")          var targets: MutableList<ISalestargetTarget>
)
