/*
 * Holds one recipe entry that points to a PLU through the optional plu and plu_id keys, with a raw
 * JSON-primitive multiplier and BigDecimal prices that Gson parses itself.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class IPluRecipe(
        @SerializedName("plu")
        var plu: String?,
        @SerializedName("plu_id")
        var pluId: String?,
        @SerializedName("multiplier")
        var multiplier: JsonPrimitive,
        @SerializedName("price")
        var price: BigDecimal,
        @SerializedName("vat_price")
        var vatPrice: BigDecimal?
)
