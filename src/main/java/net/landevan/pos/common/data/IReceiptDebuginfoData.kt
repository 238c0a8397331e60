/*
 * Lists untyped debug items, which Gson reads as maps, lists, strings, numbers or booleans.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IReceiptDebuginfoData(
    @SerializedName("items")
    var items: List<Any>,
)
