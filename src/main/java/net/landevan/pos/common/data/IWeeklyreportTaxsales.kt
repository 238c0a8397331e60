/*
 * Gson-mapped tax line of a weekly report.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only tax_num is parsed as a BigDecimal; total and netsales stay strings.
 */
data class IWeeklyreportTaxsales(
        @SerializedName("name") var name: String,
        @SerializedName("total") var total: String,
        @SerializedName("tax_num") var taxNum: BigDecimal,
        @SerializedName("netsales") var netsales: String
)
