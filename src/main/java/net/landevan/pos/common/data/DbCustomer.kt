/*
 * Holds a customer record; every field is nullable and defaults to null.
 */
package net.landevan.pos.common.data

data class DbCustomer(
    val Id: Long? = null,
    val Guid: String? = null,
    val Sync: Boolean? = null,
    val Number: Long? = null,
    val Name: String? = null,
    val Json: String? = null,
)
