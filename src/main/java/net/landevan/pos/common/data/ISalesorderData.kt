/*
 * Wraps the extra payload of a sales order, read from its data key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class ISalesorderData(
        @SerializedName("ext_id")  var extId: MutableList<IExternalId>
)
