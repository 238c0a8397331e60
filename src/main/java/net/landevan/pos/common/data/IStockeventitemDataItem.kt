/*
 * Holds one stock entry's figures: cost and value as whole numbers, with stock and multiplier kept
 * as BigDecimal.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every field is non-null, and the generated equals and hashCode compare all five.
 */
data class IStockeventitemDataItem(
        @SerializedName("cost") var cost: Int,
        @SerializedName("unit") var unit: String,
        @SerializedName("stock") var stock: BigDecimal,
        @SerializedName("value") var value: Int,
        @SerializedName("multiplier") var multiplier: BigDecimal
)
