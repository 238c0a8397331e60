/*
 * Carries the type details found under the data key of IPricing, mapped to JSON keys by Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPricingData(
    @SerializedName("type")
    var type: TPricegroupType,
    @SerializedName("taxtype")
    var taxtype: String?,
    @SerializedName("set_taxtype")
    var setTaxtype: Boolean?,
    @SerializedName("shortname")
    var shortname: String?,
)
