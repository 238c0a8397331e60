/*
 * Payment request body; Gson writes posName under the key POS_name, the other properties under
 * their own names, with params nested inside.
 */
package net.landevan.pos.common.eft

import com.google.gson.annotations.SerializedName

data class EpassiPmtReq(
        val timestamp: String,
        val message_id: String,
        @SerializedName("POS_name")
        val posName: String,
        val locale: String,
        val operation: String,
        val access_key: String,
        val params: EpassiRequestParams
)
