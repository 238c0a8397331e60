/*
 * Describes one table on a floor plan as read from JSON: its position, size, rotation, colour and
 * seat counts per side, with numbers as BigDecimal.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only color and opacity are nullable; Gson fills fields by reflection, so an absent key can still
 * leave another property null.
 */
data class ILocationDataTable(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("seats")
    var seats: BigDecimal,
    @SerializedName("shape")
    var shape: String,
    @SerializedName("x")
    var x: BigDecimal,
    @SerializedName("y")
    var y: BigDecimal,
    @SerializedName("w")
    var w: BigDecimal,
    @SerializedName("h")
    var h: BigDecimal,
    @SerializedName("rotation")
    var rotation: BigDecimal,
    @SerializedName("color")
    var color: String?,
    @SerializedName("seats_top")
    var seatsTop: BigDecimal,
    @SerializedName("seats_left")
    var seatsLeft: BigDecimal,
    @SerializedName("seats_right")
    var seatsRight: BigDecimal,
    @SerializedName("seats_bottom")
    var seatsBottom: BigDecimal,
    @SerializedName("opacity")
    var opacity: BigDecimal?
)
