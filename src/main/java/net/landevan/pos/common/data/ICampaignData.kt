/*
 * Carries a campaign's discounts, reference periods and report targets as Gson-mapped lists.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Typed Any, dpts and products hold whatever maps, lists or primitives Gson builds from their
 * JSON.
 */
data class ICampaignData(
    @SerializedName("discounts")
    var discounts: MutableList<ICampaignDiscount>,

    @SerializedName("dpts")
    var dpts: Any,

    @SerializedName("products")
    var products: Any,

    @SerializedName("reference_periods")
    var referencePeriods: MutableList<ICampaignPeriod>,

    @SerializedName("report_dpts")
    var reportDpts: MutableList<ICampaignReportDpt>,

    @SerializedName("report_plus")
    var reportPlus: MutableList<ICampaignReportPlu>,

    @SerializedName("notes")
    var notes: String?
)
