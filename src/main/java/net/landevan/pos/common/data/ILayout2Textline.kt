/*
 * Describes one line of text with its optional font, size, overflow, style and alignment, bound to
 * JSON keys; only text is non-null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class ILayout2Textline(
        @SerializedName("text") var text: String,
        @SerializedName("font") var font: String?,
        @SerializedName("font_size") var fontSize: BigDecimal?,
        @SerializedName("overflow") var overflow: String?,
        @SerializedName("font_style") var fontStyle: String?,
        @SerializedName("align") var align: String?
)
