/*
 * Carries current stock plus a default unit name and multiplier; Gson reads both numbers as
 * BigDecimal, avoiding floating-point rounding.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IStockeventCurrentstock(
    @SerializedName("current_stock")
    var currentStock: BigDecimal,

    @SerializedName("default_unit")
    var defaultUnit: String,

    @SerializedName("default_multiplier")
    var defaultMultiplier: BigDecimal
)
