/*
 * Snapshot bundling cashier names, receipt and order counters, parked receipts, notifications,
 * tables, orders, optional business fields and a latitude/longitude position.
 */
package net.landevan.pos.common.data

/**
 * Fields are read-only references, but each ArrayList can still be changed in place, and equals
 * compares list contents.
 */
data class PosEventHwInfo(
		val cashiers : ArrayList<String>,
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
