/*
 * Maps snake_case JSON with a UUID id, a Date-typed name and open time, a nullable close_time, and
 * a nested IBusinessdayData under data.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

data class IBusinessday(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("pos_id")
    var posId: String,
    @SerializedName("name")
    var name: Date,
    @SerializedName("open_time")
    var openTime: Date,
    @SerializedName("close_time")
    var closeTime: Date?,
    @SerializedName("data")
    var data: IBusinessdayData
)
