/*
 * Groups franchising settings with their fee list; Gson fills each field from its SerializedName
 * key, and each fees element becomes an IFranchisingFee.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IFranchisingParameters(
    @SerializedName("active") var active: Boolean,
    @SerializedName("payment_account") var paymentAccount: String,
    @SerializedName("root_company") var rootCompany: String,
    @SerializedName("root_company_id") var rootCompanyId: String,
    @SerializedName("fees") var fees: List<IFranchisingFee>
)
