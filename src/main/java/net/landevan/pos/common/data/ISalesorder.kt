/*
 * Models one sales order for Gson, binding each property to the snake_case JSON key in its
 * annotation. Order, delivery and payment dates stay raw strings, so callers must parse them.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.UUID

/**
 * Order number is a BigDecimal, so Gson keeps its digits exactly, without floating-point rounding.
 */
data class ISalesorder(
        @SerializedName ("id")              var id: UUID,
        @SerializedName("active")           var active: Boolean,
        @SerializedName("order_date")       var orderDate: String,
        @SerializedName("delivery_date")    var deliveryDate: String,
        @SerializedName("payment_date")     var paymentDate: String,
        @SerializedName("reference")        var reference: String,
        @SerializedName("status")           var status: String,
        @SerializedName("customer_id")      var customerId: String,
        @SerializedName("order_num")        var orderNum: BigDecimal,
        @SerializedName("data")             var data: ISalesorderData
)
