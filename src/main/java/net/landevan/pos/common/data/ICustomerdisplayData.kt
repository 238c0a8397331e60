/*
 * Gson maps one JSON document onto these properties: views, elements, schedule entries, a config
 * object and seven string lists, one per point-of-sale state from closed through receipt close.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a missing key can leave a non-nullable property null.
 */
data class ICustomerdisplayData(

    @SerializedName("views")
    var views: List<ICustomerdisplayView>,

    @SerializedName("elements")
    var elements: List<ICustomerdisplayElement>,

    @SerializedName("schedule")
    var schedule: List<ICustomerdisplaySchedule>,

    @SerializedName("config")
    var config: ICustomerdisplayConfig,

    @SerializedName("default_posclosed")
    var defaultPosclosed: List<String>,

    @SerializedName("default_posopen")
    var defaultPosopen: List<String>,

    @SerializedName("default_receiptopen")
    var defaultReceiptopen: List<String>,

    @SerializedName("default_sales")
    var defaultSales: List<String>,

    @SerializedName("default_subtotal")
    var defaultSubtotal: List<String>,

    @SerializedName("default_payment")
    var defaultPayment: List<String>,

    @SerializedName("default_receiptclose")
    var defaultReceiptclose: List<String>
)
