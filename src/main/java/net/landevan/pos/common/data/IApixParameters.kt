package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Interface for Apix parameters
 */
data class IApixParameters (@SerializedName("active") var active: Boolean,
                            @SerializedName("transfer_id") var transferId: String,
                            @SerializedName("transfer_key") var transferKey: String,
                            @SerializedName("api_address") var apiAddress :String?)
