/*
 * Holds the state of one card payment as it is processed: its mutable fields are filled in as
 * results arrive. toEftResponse then copies the outcome, receipts and card details into an
 * EftResponse, whose accepted flag comes from isAccepted.
 */
package net.landevan.pos.common.data

/**
 * Because this is a data class, equals, hashCode and copy use every constructor property,
 * posResponder included. Since most properties are var, changing one alters hashCode, so an
 * instance should not be mutated while it serves as a hash key.
 */
data class PaymentData(var trtype: String,
                       @Transient var posResponder: IPosResponder,
                       val tender_id: String,
                       val operator_id: String? = null,
                       val transaction_type: Long,
                       val uid: Int? = null,
                       var transactionBatch: String? = "",
                       var terminalName: String? = "",
                       var transactionId: Long? = null,
                       var originalTransactionId: String? = "",
                       var amount: Long = 0L,
                       var cashback: Long = 0,
                       var description: String? = "",
                       var dailyCounter: Int = 0,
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
                       var attributes: Map<String, Any>? = null
                       ) {

    // Lists only the fields from uid to tsi
    override fun toString(): String {
        // dailyCounter, entryMethod, terminalTransId, datetime, attributes and the first five
        // properties are left out, so posResponder is never printed.
        return "PaymentData(uid=$uid, transactionBatch=$transactionBatch, terminalName=$terminalName, " +
                "transactionId=$transactionId, originalTransactionId=$originalTransactionId, amount=$amount, " +
                "cashback=$cashback, description=$description, batchId=$batchId, outcome=$outcome, " +
                "archiveId=$archiveId, signature=$signature, customerReceipt=$customerReceipt, " +
                "controlReceipt=$controlReceipt, cardnumber=$cardnumber, authNumber=$authNumber, " +
                "cardName=$cardName, cvm=$cvm, aid=$aid, tvr=$tvr, tsi=$tsi)"
    }

    fun isAccepted(): Boolean {
        // Only an exact, case-sensitive outcome of TC or FALLBACK counts as accepted. The default
        // empty string and, for example, tc both give false, while a null outcome makes the !!
        // throw NullPointerException.
        if (this.outcome!! == "TC") return true
        if (this.outcome!! == "FALLBACK") return true
        return false
    }

    fun toEftResponse(): EftResponse {
        // The arguments are positional, so their order must match EftResponse's parameter order.
        // isAccepted is evaluated here, so a null outcome makes this call throw as well.
        return EftResponse(
                isAccepted(),
                this.customerReceipt,
                this.controlReceipt,
                this.amount,
                this.cashback,
                this.description,
                this.attributes,
                this.tender_id,
                this.transaction_type,
                this.archiveId,
                this.batchId,
                this.datetime,
                this.terminalTransId,
                this.signature,
                this.cardnumber,
                this.authNumber,
                this.cardName,
                this.entryMethod,
                this.cvm,
                this.aid,
                this.tvr,
                this.tsi,
                this.terminalName,
                this.transactionBatch)
    }

}
