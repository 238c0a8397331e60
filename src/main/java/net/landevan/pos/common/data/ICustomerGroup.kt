/*
 * Gson-mapped group record: id, active flag, name, and optional nested data, which stays null when
 * absent.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerGroup(
    @SerializedName("id") var id: String,
    @SerializedName("active") var active: Boolean,
    @SerializedName("name") var name: String,
    @SerializedName("data") var data: ICustomerGroupData?
)
