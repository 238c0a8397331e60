/*
 * Gson-mapped holder for the daily_emails setting, which may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IEmailReportSettings (
    @SerializedName("daily_emails") var dailyEmails: String?
)
