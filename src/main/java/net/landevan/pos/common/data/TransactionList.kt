/*
 * Holds one transaction record: every scalar field is nullable and defaults to null, while
 * Payments and Items default to new empty lists of strings.
 */
package net.landevan.pos.common.data

data class TransactionList(
  val Guid: String? = null,
  val Number: Long? = null,
  val OriginalReceiptNumber: Long? = null,
  val Cashier: String? = null,
  val Type: String? = null,
  val Time: String? = null,
  val Complete: Boolean? = null,
  val Amount: Double? = null,
  val Void: Boolean? = null,
  val Payments: ArrayList<String> = arrayListOf(),
  val Items: ArrayList<String> = arrayListOf()
)
