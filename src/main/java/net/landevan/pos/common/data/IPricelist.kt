/*
 * Gson model whose only field is a nullable dummy string.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IPricelist(
        @SerializedName("dummy")
        var dummy : String?
)
