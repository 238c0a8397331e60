/*
 * Wraps one dpt_id entry of a campaign's report_dpts list.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICampaignReportDpt(
    @SerializedName("dpt_id")
    var dptId: String
)
