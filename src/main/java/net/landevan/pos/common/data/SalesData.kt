/*
 * Bundles tender, department, PLU and tax arrays with one order record; every field defaults to
 * null.
 */
package net.landevan.pos.common.data

data class SalesData(
    val tenders: Array<SalesDataTenders>? = null,
    val dpts: Array<SalesDataDpts>? = null,
    val plu: Array<SalesDataPlu>? = null,
    val tax: Array<SalesDataTax>? = null,
    val orderData: SalesDataOrder? = null
)
