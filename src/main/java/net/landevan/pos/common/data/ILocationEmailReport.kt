/*
 * Gson model for email report settings: an active switch and optional daily_emails text.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ILocationEmailReport(
    @SerializedName("active") var active: Boolean,
    @SerializedName("daily_emails") var dailyEmails: String?
)
