// Stand-in for the Renbeza client SDK (io.renbeza.client.transaction), outside code that can't be had:
// a refund of amount to a card.
package io.renbeza.client.transaction

import io.renbeza.client.Operation
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction

interface RefundTransaction : Operation<Transaction> {
    val amount: Amount
    val scheme: Scheme?
    val posReferenceNumber: String?
}
