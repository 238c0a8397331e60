/*
 * Holds one named receipt template fragment with an optional precompiled form.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Uses the layout's name, template and precompiled keys.
 */
data class IPosReceiptPartial(
        @SerializedName("name")
        var name: String,
        @SerializedName("template")
        var template: String,
        @SerializedName("precompiled")
        var precompiled: String?
)
