/*
 * Nested data object of a bank account, holding one nullable string.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IBankaccountData(@SerializedName("dummy") var dummy: String?)
