/*
 * A display view made of a layout enum, its list of items and a randomize flag, all mapped by
 * Gson.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ICustomerdisplayView(

    @SerializedName("layout")
    var layout: TCustomerdisplayLayoutType,


    @SerializedName("items")
    var items: List<ICustomerdisplayViewItem>,


    @SerializedName("randomize")
    var randomize: Boolean
)
