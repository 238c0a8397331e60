/*
 * Gson maps one button of a layout grid onto this class, reading each property from the JSON key
 * named in its annotation. The button is placed by page, x and y, with optional spans, and carries
 * up to three text lines, each with its own font size. Every link field is nullable, so a button
 * may name any mix of PLU, tender, discount or department.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * The data property is typed Any, so Gson fills it as maps, lists, strings or Double numbers, and
 * readers must cast it.
 */
data class ILayoutButton(
    @SerializedName("page") var page: BigDecimal,
    @SerializedName("x") var x: BigDecimal,
    @SerializedName("y") var y: BigDecimal,
    @SerializedName("plu") var plu: String?,
    @SerializedName("plu_id") var pluId: String?,
    @SerializedName("tender_id") var tenderId: String?,
    @SerializedName("discount_id") var discountId: String?,
    @SerializedName("dpt_id") var dptId: String?,
    @SerializedName("span_x") var spanX: BigDecimal?,
    @SerializedName("span_y") var spanY: BigDecimal?,
    @SerializedName("text1") var text1: String?,
    @SerializedName("text2") var text2: String?,
    @SerializedName("text3") var text3: String?,
    @SerializedName("image") var image: String?,
    @SerializedName("foreground") var foreground: String,
    @SerializedName("background") var background: String,
    @SerializedName("menu") var menu: BigDecimal?,
    @SerializedName("font_size1") var fontSize1: BigDecimal?,
    @SerializedName("font_size2") var fontSize2: BigDecimal?,
    @SerializedName("font_size3") var fontSize3: BigDecimal?,
    @SerializedName("pad1") var pad1: BigDecimal?,
    @SerializedName("action") var action: String?,
    @SerializedName("data") var data: Any?,
    @SerializedName("price") var price: BigDecimal?,
    @SerializedName("page_change") var pageChange: String?,
    @SerializedName("multiplier") var multiplier: BigDecimal?
)
