/*
 * Carries one card payment from request to result: the type, responder and tender are fixed at
 * creation, and mutable fields for amounts, terminal, receipt, card and EMV details are filled in
 * afterwards. isAccepted judges the result from outcome alone.
 */
package net.landevan.pos.eft

import net.landevan.pos.data.IPosResponder

data class PaymentData(
    var trtype: String,
    val posResponder: IPosResponder,
    val tender_id:String,
    val transaction_type: Long,
    val uid: Int? = null,
    var transactionBatch: String? = "",
    var terminalName: String? = "",
    var transactionId: String? = "",
    var originalTransactionId: String? = "",
    var amount: Long = 0L,
    var cashback: Long = 0L,
    var description: String? = "",
    var batchId: String? = "",
    var outcome: String? = "",
    var archiveId: String? = "",
    var signature: Boolean = false,
    var customerReceipt: String? = "",
    var controlReceipt: String? = "",
    var cardnumber: String? = "",
    var authNumber: String? = "",
    var cardName: String? = "",
    var cvm: String? = "",
    var aid: String? = "",
    var tvr: String? = "",
    var tsi: String? = "",
    var entryMethod: String? = "",
    var terminalTransId: String? = "",
    var datetime: String? = "",
    var attributes: Map<String,Any>? = null
) {
    /**
     * Lists the identifiers, amounts, outcome, receipts and card fields, but leaves out trtype,
     * posResponder, tender_id, transaction_type, entryMethod, terminalTransId, datetime and
     * attributes.
     */
    override fun toString(): String {
        return "PaymentData(uid=$uid, transactionBatch=$transactionBatch, terminalName=$terminalName, " +
                "transactionId=$transactionId, originalTransactionId=$originalTransactionId, amount=$amount, " +
                "cashback=$cashback, description=$description, batchId=$batchId, outcome=$outcome, " +
                "archiveId=$archiveId, signature=$signature, customerReceipt=$customerReceipt, " +
                "controlReceipt=$controlReceipt, cardnumber=$cardnumber, authNumber=$authNumber, " +
                "cardName=$cardName, cvm=$cvm, aid=$aid, tvr=$tvr, tsi=$tsi)"
    }

    fun isAccepted():Boolean {
        // Only TC and FALLBACK count as accepted; the default empty outcome gives false, and a
        // null outcome throws here.
        if (outcome!! == "TC") return true
        if (outcome!! == "FALLBACK") return true
        return false
    }
}
