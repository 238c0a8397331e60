/*
 * Holds one customer display line, with fields for both products and tenders; every property is
 * nullable with a null default, so callers name only the ones that apply.
 */
package net.landevan.pos.common.data

data class CustomerDisplayLine(val id: String? = null, val productId: String? = null, val qty: Double? = null, val price: Double? = null,
                               val total: Double? = null, val overTender: Double? = null, val tax: String? = null, val productName: String? = null,
                               val productGuid: String? = null, val delivery: String? = null, val tenderId: String? = null,
                               val tenderType: String? = null, val tenderGuid: String? = null, val tenderName : String? = null)
