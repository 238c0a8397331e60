/*
 * Gson-mapped bank details holding bank name, BIC and IBAN as plain strings.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IBankAccount(@SerializedName("bank") var bank: String,
                        @SerializedName("bic") var bic: String,
                        @SerializedName("iban") var iban: String)
