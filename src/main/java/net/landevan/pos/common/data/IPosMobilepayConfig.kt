/*
 * Carries payment settings that Gson maps from snake_case JSON keys such as pos_id and
 * merchant_vat.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPosMobilepayConfig(
    @SerializedName("pos_id") var posId: String,
    @SerializedName("store_id") var storeId: String,
    @SerializedName("beacon_id") var beaconId: String,
    @SerializedName("environment") var environment: String?,
    @SerializedName("merchant_vat") var merchantVat: String
)
