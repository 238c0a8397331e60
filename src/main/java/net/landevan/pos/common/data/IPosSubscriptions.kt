/*
 * Gson-mapped record holding one list of identifier strings per subscription category.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Lists are non-null in Kotlin, yet Gson can leave them null when a key is absent.
 */
data class IPosSubscriptions(
    @SerializedName("tenders")
    var tenders: List<String>,
    @SerializedName("pricings")
    var pricings: List<String>,
    @SerializedName("discounts")
    var discounts: List<String>,
    @SerializedName("infocodes")
    var infocodes: List<String>
)
