/*
 * Gson-mapped bank account record with a UUID identity, an active flag, a validity window, BIC,
 * IBAN, name and a nested data object.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.UUID

/**
 * The valid_from and valid_to keys become Date fields, so they are read in whatever date format
 * the Gson instance uses.
 */
data class IBankaccount(@SerializedName("id") var id: UUID,
                        @SerializedName("active") var active: Boolean,
                        @SerializedName("valid_from") var validFrom: Date,
                        @SerializedName("valid_to") var validTo: Date,
                        @SerializedName("bic") var bic: String,
                        @SerializedName("iban") var iban: String,
                        @SerializedName("name") var name: String,
                        @SerializedName("data") var data: IBankaccountData)
