/*
 * Gson-mapped sales target record; only the date is required, while both amounts stay nullable
 * strings.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalestargetTarget(
    @SerializedName("target_date")
    var targetDate: String,

    @SerializedName("target_amount")
    var targetAmount: String?,

    @SerializedName("total_amount")
    var totalAmount: String?
)
