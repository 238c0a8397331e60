/*
 * Holds the settings for one tender as a data class that Gson maps to and from JSON, binding each
 * property to a snake_case key through @SerializedName.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every property except additionalFields is nullable, so each key may be absent. additionalFields
 * is a string-to-string map for extra values. Rounding is held as a BigDecimal, while
 * commissionPercentage, changeTender and commissionTender are kept as strings.
 */
data class ITenderData(
    @SerializedName("tender_type") var tenderType : TTenderType?,
    @SerializedName("printout_type") var printoutType: TPrintoutType?,
    @SerializedName("tender_use") var tenderUse: TTenderUse?,
    @SerializedName("cashdrawer") var cashdrawer: TCashdrawerOpen?,
    @SerializedName("change_type") var changeType: TChangeType?,
    @SerializedName("change_tender") var changeTender: String?,
    @SerializedName("lunch_voucher") var lunchVoucher: TLunchvoucherType?,
    @SerializedName("commission_tender") var commissionTender: String?,
    @SerializedName("commission_percentage") var commissionPercentage: String?,
    @SerializedName("eft") var eft: Boolean?,
    @SerializedName("rounding") var rounding: BigDecimal?,
    @SerializedName("over_tender") var overTender: Boolean?,
    @SerializedName("under_tender") var underTender: Boolean?,
    @SerializedName("require_comment") var requireComment: Boolean?,
    @SerializedName("report") var report: String?,
    @SerializedName("invoice_customer") var invoiceCustomer: String?,
    @SerializedName("invoice_customergroup") var invoiceCustomergroup: String?,
    @SerializedName("additional_fields") var additionalFields: Map<String,String>
)
