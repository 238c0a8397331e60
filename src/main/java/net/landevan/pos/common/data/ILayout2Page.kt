/*
 * Describes one layout page in the form Gson reads and writes. Each property is tied to a
 * snake_case JSON key by @SerializedName, so a Kotlin property can be renamed without changing the
 * JSON. The page holds its grid size in columns and rows, and it owns a mutable list of
 * ILayout2Button entries.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Properties typed with ? are the ones the JSON may leave out or set to null.
 */
data class ILayout2Page(
        @SerializedName("id") var id: Int,
        @SerializedName("label") var label: String,
        @SerializedName("layout_type") var layoutType: TLayoutPageLayoutType,
        @SerializedName("layout_object") var layoutObject: String?,
        @SerializedName("columns") var columns: Int,
        @SerializedName("rows") var rows: Int,
        @SerializedName("type") var type: TLayoutPageButtonType?,
        @SerializedName("foreground") var foreground: String?,
        @SerializedName("background") var background: String?,
        @SerializedName("background_type") var backgroundType: TLayoutBackgroundType?,
        @SerializedName("hidden") var hidden: Boolean,
        @SerializedName("scroll_x") var scrollX: Boolean?,
        @SerializedName("scroll_y") var scrollY: Boolean?,
        @SerializedName("show_prices") var showPrices: Boolean?,
        @SerializedName("prices_in_buttons") var pricesInButtons: Boolean?,
        @SerializedName("buttons") var buttons: MutableList<ILayout2Button>,
        @SerializedName("user_editable") var userEditable: Boolean?,
        @SerializedName("sort_alpha") var sortAlpha: Boolean?,
        @SerializedName("image") var image: String?
)
