/*
 * Holds one button of a layout grid, filled by Gson from JSON whose snake_case keys map to these
 * camelCase properties through SerializedName. The button's place and size on the grid come from
 * x, y, spanX and spanY, and the other properties carry its action, targets, three text lines and
 * styling.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * objectId and tenderId are typed Any?, so Gson's default handling turns a JSON number into a
 * Double and a JSON string into a String.
 */
data class ILayout2Button (
        @SerializedName("x") var x: Int,
        @SerializedName("y") var y: Int,
        @SerializedName("span_x") var spanX: Int,
        @SerializedName("span_y") var spanY: Int,
        @SerializedName("action") var action: String,
        @SerializedName("object_id") var objectId: Any?,
        @SerializedName("tender_id") var tenderId: Any?,
        @SerializedName("data") var data: String,
        @SerializedName("price") var price: BigDecimal?,
        @SerializedName("page_change") var pageChange: Int?,
        @SerializedName("multiplier") var multiplier: BigDecimal?,
        @SerializedName("text1") var text1: ILayout2Textline,
        @SerializedName("text2") var text2: ILayout2Textline,
        @SerializedName("text3") var text3: ILayout2Textline,
        @SerializedName("image") var image: String?,
        @SerializedName("icon") var icon: String?,
        @SerializedName("icon_size") var iconSize: String?,
        @SerializedName("icon_pos") var iconPos: String?,
        @SerializedName("style") var style: String,
        @SerializedName("foreground") var foreground: String,
        @SerializedName("background") var background: String,
        @SerializedName("text_padding") var textPadding: Int,
        @SerializedName("password") var password: Boolean?
)
