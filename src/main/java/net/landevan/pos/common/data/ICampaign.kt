/*
 * Maps one campaign from snake_case JSON via Gson, nesting its rules in ICampaignData.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * Dates parse to Date, unlike the string dates nested below; endDate and locationId may be null.
 */
data class ICampaign(
    @SerializedName("id")
    var id: UUID,

    @SerializedName("active")
    var active: Boolean,

    @SerializedName("location_id")
    var locationId: String?,

    @SerializedName("name")
    var name: String,

    @SerializedName("start_date")
    var startDate: Date,

    @SerializedName("end_date")
    var endDate: Date?,

    @SerializedName("data")
    var data: ICampaignData
)
