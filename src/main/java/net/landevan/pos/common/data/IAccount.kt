/*
 * Holds an account number, a sign, a VAT percentage and an optional description.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Gson reads each field from the JSON key given by SerializedName, and BigDecimal keeps the
 * percentage exact.
 */
data class IAccount(@SerializedName("account_num") var accountNum: Int,
                @SerializedName("sign") var sign: Int,
                @SerializedName("vatpct") var vatpct: BigDecimal,
                @SerializedName("description") var description: String?)
