/*
 * Gson-mapped criteria for one sales line of a discount match.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * dpt and plu are kept as raw JsonPrimitive values, so each entry may be a JSON number or string,
 * while grp entries must be strings.
 */
data class IDiscountSalesline(
        @SerializedName("dpt") var dpt: List<JsonPrimitive>,
        @SerializedName("plu") var plu: List<JsonPrimitive>,
	    @SerializedName("grp") var grp: List<String>,
        @SerializedName("delivery") var delivery: TDiscountLineDelivery?,
        @SerializedName("discount") var discount: IDiscountlineDiscount?,
	    @SerializedName("bundling") var bundling: Boolean?,
	    @SerializedName("order") var order: String?,
	    @SerializedName("optional") var optional: Boolean?
)
