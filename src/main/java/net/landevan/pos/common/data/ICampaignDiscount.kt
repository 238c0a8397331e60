/*
 * Links a campaign to one discount id over a string date window; isCoupon may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICampaignDiscount(
    @SerializedName("discount_id")
    var discountId: String,

    @SerializedName("is_coupon")
    var isCoupon: Boolean?,

    @SerializedName("start_date")
    var startDate: String,

    @SerializedName("end_date")
    var endDate: String
)
