/*
 * Wraps one plu_id entry of a campaign's report_plus list.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICampaignReportPlu(
    @SerializedName("plu_id")
    var pluId: String
)
