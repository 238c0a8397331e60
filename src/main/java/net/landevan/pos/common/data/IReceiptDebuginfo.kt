/*
 * Wraps receipt debug details under a single JSON data key.
 */
package net.landevan.pos.common.data

import com.google.gson.annotations.SerializedName

data class IReceiptDebuginfo(
    @SerializedName("data")
    var data: IReceiptDebuginfoData,
)
