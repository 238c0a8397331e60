/*
 * Holds one upsell entry of a meal definition read by Gson: its type, layout text and id, and the
 * remove and add item strings, which may be null.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IMealDataUpsell(
    @SerializedName("type")
            var type: String,

    @SerializedName("layout_text")
            var layoutText:     String?,
    @SerializedName("layout_id")
            var layoutId:       BigDecimal?,
    @SerializedName("remove_item")
            var removeItem:       String?,
    @SerializedName("add_item")
            var addItem:       String?
)
