/*
 * Carries one discount line mapped to JSON by Gson, each property bound to its SerializedName key;
 * only infocodes has a non-null type.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * amount and originalAmount hold whole numbers, while qty and productsPerDiscount are BigDecimal
 * and may be fractional.
 */
data class IDiscountLine(
        @SerializedName("manual") var manual: Boolean?,
        @SerializedName("id") var id: String?,
	    @SerializedName("name") var name: String?,
	    @SerializedName("type") var type: String?,
	    @SerializedName("amount") var amount: Int?,
	    @SerializedName("originalAmount") var originalAmount: Int?,
        @SerializedName("showOriginal") var showOriginal: Boolean?,
        @SerializedName("bundlable") var bundlable: Boolean?,
        @SerializedName("qty") var qty: BigDecimal?,
        @SerializedName("productsPerDiscount") var productsPerDiscount: BigDecimal?,
        @SerializedName("infocodes") var infocodes: List<IReceiptInfocode>
)
