/*
 * Gson model for one wall in a table layout, with each field read from the JSON key named in its
 * @SerializedName.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Position, size and rotation are BigDecimal, so decimal values keep their exact digits; only
 * color and type may be null.
 */
data class ILocationDataTableWall(
    @SerializedName("id") var id:String,
    @SerializedName("x") var x:BigDecimal,
    @SerializedName("y") var y:BigDecimal,
    @SerializedName("w") var w:BigDecimal,
    @SerializedName("h") var h:BigDecimal,
    @SerializedName("rotation") var rotation:BigDecimal,
    @SerializedName("color") var color:String?,
    @SerializedName("type") var type:String?,
)
