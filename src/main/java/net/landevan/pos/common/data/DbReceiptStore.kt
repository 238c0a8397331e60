/*
 * Holds a stored receipt that Gson maps to and from JSON. Its keys Clerk and OrderNumber differ
 * from the Cashier and OrderNum keys of DbReceipt.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class DbReceiptStore(
    @SerializedName("Id") val id: Long? = null,
    @SerializedName("Time") val time: String? = null,
    @SerializedName("Clerk") val clerk: String? = null,
    @SerializedName("Number") val number: Long? = null,
    @SerializedName("OrderNumber") val orderNumber: Long? = null,
    @SerializedName("Json") val json: String? = null
)
