/*
 * Carries the body of a weekly report as Gson maps it from JSON, nesting the cash, day-sales,
 * tax-sales and tender-sales record types, while fields typed Any keep whatever structure the JSON
 * has.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The tendersales value is a list of lists, so each inner list groups several tender records
 * together.
 */
data class IWeeklyreportData(

    @SerializedName("week_num")
    var weekNum: BigDecimal,

    @SerializedName("pos_list")
    var posList: Any?,

    @SerializedName("company")
    var company: Any?,

    @SerializedName("billing")
    var billing: Any?,

    @SerializedName("cash")
    var cash: List<IWeeklyreportCash>,

    @SerializedName("fees")
    var fees: List<Any>,

    @SerializedName("daysales")
    var daysales: List<IWeeklyreportDaysales>,

    @SerializedName("taxsales")
    var taxsales: List<IWeeklyreportTaxsales>,

    @SerializedName("marketing")
    var marketing: List<Any>,

    @SerializedName("tendersales")
    var tendersales: List<List<IWeeklyreportTendersales>>,

    @SerializedName("businessdays")
    var businessdays: List<String>,

    @SerializedName("working_hours")
    var workingHours: BigDecimal,

    @SerializedName("netsales_total")
    var netsalesTotal: String?,

    @SerializedName("edits")
    var edits: List<Any>
)
