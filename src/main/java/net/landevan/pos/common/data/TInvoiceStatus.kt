/*
 * Gives each invoice status an uppercase string; declaration order, Collect through Void, fixes
 * ordinal and compareTo.
 */
package net.landevan.pos.common.data

enum class TInvoiceStatus(val value: String) {
    Collect("COLLECT"),
    Open("OPEN"),
    Ready("READY"),
    Sent("SENT"),
    Partial("PARTIAL"),
    Complete("COMPLETE"),
    Refunded("REFUNDED"),
    Void("VOID")
}
