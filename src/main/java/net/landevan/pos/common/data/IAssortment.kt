/*
 * Gson-mapped stock state, listing item identifiers not for sale and out of stock.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IAssortment(@SerializedName("not_for_sale") var notForSale: List<String>,
                       @SerializedName("out_of_stock") var outOfStock: List<String>)
