/*
 * Gson-mapped record of one layout page, with each JSON key fixed by its annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Columns and rows are nullable BigDecimal values, so a page may leave out its grid size.
 */
data class ILayoutPage(
    @SerializedName("id") var id: BigDecimal,
    @SerializedName("label") var label: String?,
    @SerializedName("hidden") var hidden: Boolean,
    @SerializedName("background") var background: String?,
    @SerializedName("foreground") var foreground: String?,
    @SerializedName("columns") var columns: BigDecimal?,
    @SerializedName("rows") var rows: BigDecimal?,
)
