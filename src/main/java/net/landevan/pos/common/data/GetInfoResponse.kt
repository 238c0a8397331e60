/*
 * Carries cashier names, counters, parked receipts, notifications, tables, orders, business-day
 * strings and coordinates in one value.
 */
package net.landevan.pos.common.data

/**
 * Only the four business strings and order_num accept null, and the lists stay mutable even though
 * their references are val.
 */
data class GetInfoResponse(
    val cmd: String,
    val cashiers: ArrayList<String>,
    val receipt_number: Int,
    val parked_receipts: ArrayList<SimpleParkedReceipt>,
    val notifications: ArrayList<PosNotification>,
    val tables: ArrayList<DbTable>,
    val orders: ArrayList<DbOrder>,
    val businessguid: String?,
    val businessdate: String?,
    val businessday: String?,
    val businessData: String?,
    val order_num: Int?,
    val tablesOffline: Boolean,
    val latitude: Double,
    val longitude: Double
)
