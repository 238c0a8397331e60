/*
 * Holds one display line as two groups of optional fields: product data (quantity, price, total,
 * tax, name) and tender data (id, type, name), all defaulting to null.
 */
package net.landevan.pos.data

data class CustomerDisplayLine(
    val id: String? = null,
    val productId: String? = null,
    val qty: Double? = null,
    val price: Long? = null,
    val total: Long? = null,
    val overTender: Long? = null,
    val tax: String? = null,
    val productName: String? = null,
    val productGuid: String? = null,
    val delivery: String? = null,

    val tenderId: String? = null,
    val tenderType: String? = null,
    val tenderGuid: String? = null,
    val tenderName: String? = null,
)
