/*
 * Gson model of a contract type, with price read as BigDecimal so decimal amounts keep their exact
 * digits; its billingperiod key has no underscore.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IContractType(
    @SerializedName("id")
    var id: String,
    @SerializedName("code")
    var code: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("period")
    var period: String,
    @SerializedName("billingperiod")
    var billingperiod: String,
    @SerializedName("price")
    var price: BigDecimal
)
