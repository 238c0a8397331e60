/*
 * Nested data object of a bank transaction, holding one nullable string.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IBankaccountTransactionData(@SerializedName("dummy") var dummy: String?)
