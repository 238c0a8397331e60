/*
 * Holds a menu's contents for Gson, binding snake_case JSON keys such as layout_page to camelCase
 * properties.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only layoutPage is nullable, so a null layout_page fits it.
 */
data class IMenuData(
    @SerializedName("items")
    var items: List<IMenuDataItem>,

    @SerializedName("upsells")
    var upsells: List<IMenuDataUpsell>,

    @SerializedName("type")
    var type: String,

    @SerializedName("layout_page")
    var layoutPage: BigDecimal?
)
