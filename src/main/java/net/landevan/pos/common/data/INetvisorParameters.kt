/*
 * Holds the Netvisor integration settings as a Gson-mapped data class, with each property bound to
 * a snake_case JSON key through its SerializedName annotation.
 */
package net.landevan.pos.common.data

import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * Every property except customerKey is nullable, so it can be left null when its key is absent;
 * maxRounding stays a raw JsonPrimitive, so its JSON type is not fixed here.
 */
data class INetvisorParameters(
    // Basic settings
    @SerializedName("active") var active: Boolean?,
    @SerializedName("customer_id") var customerId: String?,
    @SerializedName("customer_key") var customerKey: String,

    @SerializedName("max_rounding") var maxRounding: JsonPrimitive?,

    @SerializedName("sales_transfer") var salesTransfer: String?,
    @SerializedName("inventory_transfer") var inventoryTransfer: String?,
    @SerializedName("test_env") var testEnv: Boolean?,
    @SerializedName("sync") var sync: ISyncSettings?
)
