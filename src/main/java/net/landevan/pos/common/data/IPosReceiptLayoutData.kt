/*
 * Holds one receipt layout from JSON: name, type, active flag, main template, its
 * IPosReceiptPartial entries and an optional precompiled form.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Only precompiled is declared nullable.
 */
data class IPosReceiptLayoutData(
        @SerializedName("name")
        var name: String,
        @SerializedName("type")
        var type: String,
        @SerializedName("active")
        var active: Boolean,
        @SerializedName("partials")
        var partials: List<IPosReceiptPartial>,
        @SerializedName("template")
        var template: String,
        @SerializedName("precompiled")
        var precompiled: String?
)
