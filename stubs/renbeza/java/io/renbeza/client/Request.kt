// Stand-in for the Renbeza client SDK (io.renbeza.client), outside code that can't be had: a request
// built by Manager.requestFor; process() hands it to the payment app (StandInApp).
package io.renbeza.client

import java.util.Locale

class RequestOptions {
    var posLocale: Locale? = null
}

class Request internal constructor(private val manager: Manager<*>, private val operation: Operation<*>) {
    val options = RequestOptions()
    internal val transactionOptions = TransactionOptions()

    fun process() {
        manager.submit(this, operation)
    }
}
