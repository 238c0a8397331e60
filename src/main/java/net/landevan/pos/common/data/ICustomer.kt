/*
 * Gson model of a customer record whose nested details sit under the data key; customer_num is
 * read as BigDecimal, not an integer type.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.UUID

data class ICustomer(
    @SerializedName("id")
    var id: UUID,
    @SerializedName("active")
    var active: Boolean,
    @SerializedName("customer_num")
    var customerNum: BigDecimal,
    @SerializedName("data")
    var data: ICustomerData
)
