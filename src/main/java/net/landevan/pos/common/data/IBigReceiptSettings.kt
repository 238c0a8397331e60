/*
 * Carries nine nullable Boolean flags and a font size kept as text, mapped by Gson to JSON keys
 * that match the property names.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and mutable, so a payload without a key can yield null, and callers
 * must decide what null means instead of reading it as false.
 */
data class IBigReceiptSettings(
        @SerializedName("showTable")
        var showTable: Boolean?,
        @SerializedName("showDelivery")
        var showDelivery: Boolean?,
        @SerializedName("showReceiptName")
        var showReceiptName: Boolean?,
        @SerializedName("showLineDelivery")
        var showLineDelivery: Boolean?,
        @SerializedName("showLineVat")
        var showLineVat: Boolean?,
        @SerializedName("showLineChair")
        var showLineChair: Boolean?,
        @SerializedName("showSinglePrice")
        var showSinglePrice: Boolean?,
        @SerializedName("selfService")
        var selfService: Boolean?,
        @SerializedName("collapseButton")
        var collapseButton: Boolean?,
        @SerializedName("fontSize")
        var fontSize: String?
)
