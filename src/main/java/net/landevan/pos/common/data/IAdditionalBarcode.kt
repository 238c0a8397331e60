/*
 * Holds an additional barcode with a BigDecimal quantity and an optional price, read by Gson from
 * JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * price may be null, so a barcode can carry no price of its own.
 */
data class IAdditionalBarcode(
                                   @SerializedName("barcode") var barcode: String,
                                   @SerializedName("qty") var qty: BigDecimal,
                                   @SerializedName("price") var price: BigDecimal?
)
