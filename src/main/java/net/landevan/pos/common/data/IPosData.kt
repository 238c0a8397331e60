/*
 * Holds one point-of-sale device's settings, read from and written to JSON by Gson under the
 * snake_case keys given in each @SerializedName, so Kotlin properties can be renamed freely but
 * the annotation strings must match the JSON.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so parsed settings can be changed in place, and data-class equality and
 * copy cover all of them. Nullable properties take null when their key is absent. texts is typed
 * Any?, so Gson yields its generic maps, lists, strings, numbers or booleans for it rather than a
 * specific class.
 */
data class IPosData(
    @SerializedName("receipt")
    var receipt: IReceiptData?,
    @SerializedName("texts")
    var texts: Any?,
    @SerializedName("subscriptions")
    var subscriptions: IPosSubscriptions,
    @SerializedName("eft")
    var eft: String?,
    @SerializedName("test_device")
    var testDevice: Boolean?,
    @SerializedName("pos_network")
    var posNetwork: Boolean?,
    @SerializedName("live_parameters")
    var liveParameters: Boolean?,
    @SerializedName("hostname")
    var hostname: String?,
    @SerializedName("language")
    var language: String?,
    @SerializedName("lock_code")
    var lockCode: String?,
    @SerializedName("monitor_type")
    var monitorType: String?,
    @SerializedName("update_groups")
    var updateGroups: String?,
    @SerializedName("monitor_updates")
    var monitorUpdates: Boolean?,
    @SerializedName("monitor_location")
    var monitorLocation: String?,
    @SerializedName("activation_code")
    var activationCode: String?,
    @SerializedName("mobilepay")
    var mobilepay: IPosMobilepayConfig?,
    @SerializedName("vipps")
    var vipps: IPosVippsConfig?,
    @SerializedName("ext_id")
    var extId: List<IExternalId>,
    @SerializedName("preferred_sw")
    var preferredSw: String?,
    @SerializedName("update_channel")
    var updateChannel: String?,
    @SerializedName("automatic_close")
    var automaticClose: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("network_host")
    var networkHost: String?,
    @SerializedName("network_type")
    var networkType: TPosNetworkType?,
    @SerializedName("automatic_open")
    var automaticOpen: String?,
    @SerializedName("automatic_open_cashier")
    var automaticOpenCashier: Int?,
    @SerializedName("no_automatic_close_receipt")
    var noAutomaticCloseReceipt: Boolean?
)
