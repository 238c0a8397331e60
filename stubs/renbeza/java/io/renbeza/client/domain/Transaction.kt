// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// a transaction the payment app has done, with its card data and receipt.
package io.renbeza.client.domain

data class Aid(val aid: String, val name: String, val scheme: String)

enum class Cvm { NO_CVM, ONLINE_PIN }

class Transaction(
    val requestId: String,
    val partialPan: String?,
    val aid: Aid,
    val cvm: Cvm,
    val batchNumber: String,
    val auditNumber: String?,
    val terminalId: String?,
    val amount: Amount,
    val receipt: Receipt?
) {
    override fun toString() = "Transaction(requestId=$requestId, amount=${amount.display()}, partialPan=$partialPan)"
}
