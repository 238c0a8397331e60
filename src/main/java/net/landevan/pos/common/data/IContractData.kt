/*
 * qty is BigDecimal, so Gson keeps the JSON number's exact decimal value.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class IContractData(
        @SerializedName("contract_type")
        var contractType: String,
        @SerializedName("our_ref")
        var ourRef: String,
        @SerializedName("qty")
        var qty: BigDecimal
)
