/*
 * Extra group attributes read by Gson; both flags are nullable Booleans, so they can be null as
 * well as true or false.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IGrpData(
    @SerializedName("sales_grp") var salesGrp: Boolean?,
    @SerializedName("stock_grp") var stockGrp: Boolean?,
    @SerializedName("ext_id") var extId: List<IExternalId>,
    @SerializedName("additional_fields") var additionalFields: Map<String,String>
)
