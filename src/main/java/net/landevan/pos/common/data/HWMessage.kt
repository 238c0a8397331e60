/*
 * Holds a flat message record that needs only a command string, with every other field optional
 * and defaulting to null.
 */
package net.landevan.pos.common.data

/**
 * Because it is a data class, equals, hashCode, toString and copy are generated from all
 * constructor fields, so two messages are equal only when every field matches. Callers can pass
 * just cmd plus any named fields. The var fields, such as cmd, qr_code, order_num, url, online and
 * headers, can be changed after construction. Doing so changes hashCode, so a message should not
 * be changed while it is a key in a hash-based set or map. copy is shallow, so a copied message
 * shares the same headers map.
 */
data class HWMessage (var cmd: String,
                 val created: String? = null,
                 val timestamp: String? = null,
                 val time: String? = null,
                 val type: String? = null,
                 val action: String? = null,
                 val context: String? = null,
                 val archive_id: String? = null,
                 val tender_id: String? = null,
                 var qr_code: String? = null,
                 val number: Long? = null,
                 val receipt_number: Long? = null,
                 val amount: Long? = null,
                 val cashback: Long? = null,
                 val transaction_type: Long? = null,
                 val total: Long? = null,
                 val leftToPay: Long? = null,
                 var order_num: Long? = null,
                 val id: String? = null,
                 val query: String? = null,
                 val cashier: String? = null,
                 val data: String? = null,
                 val businessDay: String? = null,
                 val printer: String? = null,
                 val operation: String? = null,
                 var destination: String? = null,
                 val state: String? = null,
                 val table: String? = null,
                 val locked: String? = null,
                 val reason: String? = null,
                 var url: String? = null,
                 var online: Boolean? = null,
                 val voided: Boolean? = null,
                 val receipt: String? = null,
                 val line: CustomerDisplayLine? = null,
                 var tenderLine: String? = null,
                 var tender: String? = null,
                 val salesData: SalesData? = null,
                 val json: String? = null,
                 val ordernumber: Long? = null,
                 var headers: Map<String, String>? = null)
