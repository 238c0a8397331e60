/*
 * Pairs each stock event type with an uppercase string; Dailytotals carries DAILY_TOTALS.
 */
package net.landevan.pos.common.data

enum class TStockeventType(val value: String) {
  Inventory("INVENTORY"),
  Delivery("DELIVERY"),
  Wastage("WASTAGE"),
  Transfer("TRANSFER"),
  Usage("USAGE"),
  Dailytotals("DAILY_TOTALS")
}
