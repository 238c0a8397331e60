// Stand-in for the Renbeza client SDK (io.renbeza.client.transaction), outside code that can't be had:
// the cancellation of an earlier transaction by its request id (archive id).
package io.renbeza.client.transaction

import io.renbeza.client.Operation
import io.renbeza.client.domain.Transaction

interface CancelTransaction : Operation<Transaction> {
    val requestId: String?
}
