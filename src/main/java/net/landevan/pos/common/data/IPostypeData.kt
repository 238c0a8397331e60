/*
 * Holds the postype configuration as read from or written to JSON with Gson, with each property
 * bound to its snake_case key by @SerializedName. Nested sections such as payattable, settings and
 * receipt_templates are separate classes, so one payload maps to a tree of these objects.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Peripherals is the only property declared non-null, but each element in the list may be null.
 */
data class IPostypeData(
        @SerializedName("type")
        var type : TPostypeType?,
        @SerializedName("admin_password")
        var adminPassword : String?,
        @SerializedName("preferred_version")
        var preferredVersion : String?,
        @SerializedName("agent_version")
        var agentVersion : String?,
        @SerializedName("peripherals")
        var peripherals : List<IPosPeripheral?>,
        @SerializedName("posagent")
        var posagent : IPostypePosagent?,
        @SerializedName("landevan")
        var landevan : IPostypeLandevan?,
        @SerializedName("castles")
        var castles : IPostypeCastles?,
        @SerializedName("payattable")
        var payattable : IPostypePat?,
        @SerializedName("settings")
        var settings : IPosSettings?,
        @SerializedName("receipt_templates")
        var receiptTemplates : IPostypeReceiptTemplates?
)
