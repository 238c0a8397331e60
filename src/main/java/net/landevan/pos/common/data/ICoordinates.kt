/*
 * Gson model for a latitude and longitude pair, kept as BigDecimal to hold the exact JSON
 * decimals.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ICoordinates(
    @SerializedName("lat")
    var lat: BigDecimal,
    @SerializedName("lon")
    var lon: BigDecimal,
)
