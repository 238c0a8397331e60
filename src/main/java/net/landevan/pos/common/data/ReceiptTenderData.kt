/*
 * Payment details for a receipt; params maps names to untyped values, so readers must cast them.
 */
package net.landevan.pos.common.data

import java.util.HashMap

data class ReceiptTenderData(
    val type: String? = null,
    val cashInDrawer: Int? = null,
    val params: HashMap<String, Any>? = null,
    val memo: String? = null,
    val weather: String? = null,
)
