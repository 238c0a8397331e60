/*
 * Gson maps a sales history record from the JSON keys date, qty and total, all kept as strings.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalesHistoryMonth(

    @SerializedName("date")
    var date: String,

    @SerializedName("qty")
    var qty: String,

    @SerializedName("total")
    var total: String

)
