/*
 * Gson-mapped product entry of a discount match: both identifiers are nullable, while qty is a
 * non-null BigDecimal.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IDiscountSellline(
        @SerializedName("productId") var productId: String?,
        @SerializedName("productGuid") var productGuid: String?,
	    @SerializedName("qty") var qty: BigDecimal

)
