/*
 * Holds one nullable flag from JSON key set_taxtype; null when absent.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerGroupData(
    @SerializedName("set_taxtype") var setTaxtype: Boolean?
)
