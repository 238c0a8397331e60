/*
 * Holds one message as a flat record whose only required field is a command string, with every
 * other field optional, so a single type can carry the data of many different commands.
 */
package net.landevan.pos.data

/**
 * Unset fields stay null, and id accepts any value. Because every property is in the primary
 * constructor, equals, hashCode and copy cover all of them. Changing a var field such as cmd or
 * headers therefore changes the hash code, so an instance already stored in a hash set or map may
 * no longer be found.
 */
data class HWMessage(
    var cmd: String,
    val type: String? = null,
    val action: String? = null,
    val created: String? = null,
    val receipt: String? = null,
    val context: String? = null,
    val archive_id: String? = null,
    val tender_id: String? = null,
    val timestamp: String? = null,
    val number: Long? = null,
    val transaction_type: Long? = null,
    val amount: Long? = null,
    val cashback: Long? = null,
    val ordernumber: Long? = null,
    val id: Any? = null,
    val query: String? = null,
    val receipt_number: Long? = null,
    val cashier: String? = null,
    val data: String? = null,
    val voided: Boolean? = null,
    val businessDay: String? = null,
    val salesData: SalesData? = null,
    val operation: String? = null,
    val line: CustomerDisplayLine? = null,
    val total: Long? = null,
    val leftToPay: Long? = null,
    val state: String? = null,
    val table: String? = null,
    val time: String? = null,
    val json: String? = null,
    val printer: String? = null,
    val locked: String? = null,
    var online: Boolean? = null,
    var tender: String? = null,
    var tenderLine: String? = null,
    var destination: String? = null,
    var order_num: Long? = null,
    var url: String? = null,
    var headers: Map<String, String>? = null
)
