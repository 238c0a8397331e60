/*
 * Describes one line of a voucher as Gson maps it to and from JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every field is nullable, so any key may be missing. vatpercent is a BigDecimal, which keeps
 * decimal percentages exact. accountnumber stays a JsonPrimitive, so a number and a quoted string
 * both decode.
 */
data class IVoucherLine (
        @SerializedName("id")            var id: String?,
        @SerializedName("sign")          var sign: String?,
        @SerializedName("value")         var value: String?,
        @SerializedName("vatcode")       var vatcode: String?,
        @SerializedName("vatpercent")    var vatpercent: BigDecimal?,
        @SerializedName("description")   var description: String?,
        @SerializedName("accountnumber") var accountnumber: JsonPrimitive?
)
