/*
 * Groups six ISyncOptions sets: a from and a to direction for each of dpt, plu and customer, each
 * filled by Gson from its snake_case JSON key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISyncSettings(
    @SerializedName("dpt_from_sync")
    var dptFromSync: ISyncOptions,
    @SerializedName("dpt_to_sync")
    var dptToSync: ISyncOptions,
    @SerializedName("plu_from_sync")
    var pluFromSync: ISyncOptions,
    @SerializedName("plu_to_sync")
    var pluToSync: ISyncOptions,
    @SerializedName("customer_from_sync")
    var customerFromSync: ISyncOptions,
    @SerializedName("customer_to_sync")
    var customerToSync: ISyncOptions
)
