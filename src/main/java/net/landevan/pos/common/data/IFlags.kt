/*
 * Holds a set of yes/no switches that Gson reads from and writes to JSON, with each
 * @SerializedName annotation binding a JSON key to a Kotlin property.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON leaves that flag null, not
 * false, and callers must decide how to treat null. Being a data class, equals, hashCode and copy
 * cover all 23 flags. By Gson's default, null flags are left out when the object is written back
 * to JSON.
 */
data class IFlags(
     @SerializedName("askprice")
        var askprice: Boolean?,
     @SerializedName("kitchenprinter")
        var kitchenprinter: Boolean?,
     @SerializedName("kitchenprinter2")
        var kitchenprinter2: Boolean?,
     @SerializedName("kitchenprinter3")
        var kitchenprinter3: Boolean?,
     @SerializedName("nosell")
        var nosell: Boolean?,
     @SerializedName("nobuy")
        var nobuy: Boolean?,
     @SerializedName("kitcheninfo")
        var kitcheninfo: Boolean?,
     @SerializedName("no_discount")
        var noDiscount: Boolean?,
     @SerializedName("no_price_on_receipt")
        var noPriceOnReceipt: Boolean?,
     @SerializedName("not_on_receipt")
        var notOnReceipt: Boolean?,
     @SerializedName("no_group")
        var noGroup: Boolean?,
     @SerializedName("no_customer_display")
        var noCustomerDisplay: Boolean?,
     @SerializedName("linked_item")
        var linkedItem: Boolean?,
     @SerializedName("alcohol")
        var alcohol: Boolean?,
     @SerializedName("no_creditcard")
        var noCreditcard: Boolean?,
     @SerializedName("modifier")
        var modifier: Boolean?,
     @SerializedName("pack_price")
        var packPrice: Boolean?,
     @SerializedName("giftcard")
        var giftcard: Boolean?,
     @SerializedName("start_meal_definition")
        var startMealDefinition: Boolean?,
     @SerializedName("no_dpt_button")
        var noDptButton: Boolean?,
     @SerializedName("scale")
        var scale: Boolean?,
     @SerializedName("time_based_price")
        var timeBasedPrice: Boolean?,
     @SerializedName("betting")
        var betting: Boolean?
)
