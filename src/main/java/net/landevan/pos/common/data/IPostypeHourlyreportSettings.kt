/*
 * Maps the hourly report JSON, a nullable hours string and a dptlist of strings, by Gson key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPostypeHourlyreportSettings(
        @SerializedName("hours")
        var hours : String?,
        @SerializedName("dptlist")
        var dptlist : List<String>
)
