/*
 * Holds one upsell entry in the shape Gson maps from JSON, using the snake_case keys given by
 * @SerializedName.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Only type is non-null; the other four properties may be null.
 */
data class IMenuDataUpsell(
        @SerializedName("type")
        var type: String,
        @SerializedName("layout_text")
        var layoutText: String?,
        @SerializedName("layout_id")
        var layoutId: BigDecimal?,
        @SerializedName("remove_item")
        var removeItem: String?,
        @SerializedName("add_item")
        var addItem: String?
)
