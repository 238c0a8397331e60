/*
 * Cashier details attached to a receipt; every field may be null.
 */
package net.landevan.pos.common.data

data class ReceiptCashier(
    val id: String? = null,
    val active: Boolean? = null,
    val cashier_num: Int? = null,
    val name: String? = null,
    val password: String? = null,
)
