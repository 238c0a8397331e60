/*
 * Holds an order's cashier, customer, comment and line items, plus payments kept as plain strings.
 */
package net.landevan.pos.common.data

data class SalesDataOrder(
val cashierId: String? = null,
val items: Array<SalesDataOrderItem>? = null,
val payments: Array<String>? = null,
val customerId: String? = null,
val comment: String? = null
)
