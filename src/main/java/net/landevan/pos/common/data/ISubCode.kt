/*
 * Gson-mapped record of name, description, function and target strings plus an amount read as
 * BigDecimal, keeping exact decimal values.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class ISubCode(
        @SerializedName("name")
        var name : String,
        @SerializedName("description")
        var description : String,
        @SerializedName("function")
        var function : String,
        @SerializedName("target")
        var target : String,
        @SerializedName("amount")
        var amount : BigDecimal)
