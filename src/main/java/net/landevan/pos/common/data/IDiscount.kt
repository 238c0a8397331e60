package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

//
// Data class for a Product Discount
//

data class IDiscount(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("active")
    var active: Boolean,
    @SerializedName("name")
    var name: String,
    @SerializedName("discount_code")
    var discountCode: String,
    @SerializedName("data")
    var data: IDiscountData,
    @SerializedName("sales_history")
    var salesHistory: ISalesHistory?
)
