/*
 * Describes one menu entry in the shape Gson reads from and writes to JSON, with each property
 * tied to its snake_case key by @SerializedName. All properties are mutable vars, so an entry can
 * be changed in place after it is parsed. Properties typed with a question mark may hold null,
 * while the lists and most of the Booleans are typed non-null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Quantities, the charge threshold and the layout id use BigDecimal, so decimal values from the
 * JSON keep their exact digits rather than being rounded as binary floating point.
 */
data class IMenuDataItem(
        @SerializedName("id")
        var id: String,
        @SerializedName("type")
        var type: String,
        @SerializedName("plulist")
        var plulist: List<String>,
        @SerializedName("dptlist")
        var dptlist: List<String>,
        @SerializedName("taglist")
        var taglist: List<String>,
        @SerializedName("only_modifiers")
        var onlyModifiers: Boolean,
        @SerializedName("default_plu")
        var defaultPlu: String?,
        @SerializedName("default_qty")
        var defaultQty: BigDecimal?,
        @SerializedName("min_qty")
        var minQty: BigDecimal?,
        @SerializedName("max_qty")
        var maxQty: BigDecimal?,
        @SerializedName("charge_threshold")
        var chargeThreshold: BigDecimal?,
        @SerializedName("optional")
        var optional: Boolean,
        @SerializedName("pricing")
        var pricing: IPluPricing?,
        @SerializedName("price_level")
        var priceLevel: String?,
        @SerializedName("group_price")
        var groupPrice: Boolean,
        @SerializedName("allow_same")
        var allowSame: Boolean,
        @SerializedName("item_text")
        var itemText: String?,
        @SerializedName("no_discount")
        var noDiscount: Boolean,
        @SerializedName("course")
        var course: String?,
        @SerializedName("modify_course")
        var modifyCourse: Boolean?,
        @SerializedName("layout_text")
        var layoutText: String?,
        @SerializedName("layout_id")
        var layoutId: BigDecimal?
)
