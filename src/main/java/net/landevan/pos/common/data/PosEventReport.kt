/*
 * Holds one point-of-sale event report as a bag of optional fields, each null until set. Sales,
 * hourly and timesheet breakdowns are lists of string-keyed maps.
 */
package net.landevan.pos.common.data

/**
 * Every field except posList can be reassigned. The generated copy shares the same list and map
 * instances.
 */
data class PosEventReport(
    var tenderSales: ArrayList<Map<String, Any>>? = null,
    var dptSales: ArrayList<Map<String, Any>>? = null,
    var pluSales: ArrayList<Map<String, Any>>? = null,
    var taxSales: ArrayList<Map<String, Any>>? = null,
    var openTime: String? = null,
    var hourlySales: ArrayList<Map<String, Any>>? = null,
    var hourlyTotalSales: ArrayList<Map<String, Any>>? = null,
    var timesheets: ArrayList<Map<String, Any>>? = null,
    var customers: Int? = null,
    var nosale: Int? = null,
    var voids: Int? = null,
    var refunds: Int? = null,
    var businessDayGuid: String? = null,
    var businessDayData: HashMap<String, Any>? = null,
    var openingCash: Int? = null,
    val posList: Map<String, String?>? = null
)
