/*
 * Holds a JSON lat/lng coordinate pair as BigDecimal values, so the decimal digits are kept
 * exactly.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class IPosition(

    @SerializedName("lat") var lat: BigDecimal,
    @SerializedName("lng") var lng: BigDecimal
)
