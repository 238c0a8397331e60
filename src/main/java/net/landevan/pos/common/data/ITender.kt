/*
 * Gson-mapped tender record that nests an ITenderData under the key data and an optional
 * ITenderSalesHistory under sales_history.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.UUID

/**
 * The id is a UUID rather than a String, and the JSON key tender_num maps to the BigDecimal
 * tenderNum.
 */
data class ITender(

    @SerializedName("id")
    var id: UUID,

    @SerializedName("active")
    var active: Boolean,


    @SerializedName("tender_num")
    var tenderNum: BigDecimal,

    @SerializedName("name")
    var name: String,

    @SerializedName("data")
    var data: ITenderData,


    @SerializedName("sales_history")
    var salesHistory: ITenderSalesHistory?
)
