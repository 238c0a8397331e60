// Stand-in for the Renbeza client SDK (io.renbeza.client), outside code that can't be had: managers
// take an operation, let the caller set up its request, and answer it on the payment app's thread.
package io.renbeza.client

import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import java.util.Locale

interface Operation<T> {
    fun onSuccess(request: Request, result: T)
    fun onFailure(manager: Manager<*>, request: Request, failure: Failure)
}

abstract class Manager<T : Operation<*>> internal constructor(val client: Client) {
    fun requestFor(operation: T, setup: (Request) -> Unit) {
        setup(Request(this, operation))
    }

    internal fun submit(request: Request, operation: Operation<*>) {
        StandInApp.execute {
            @Suppress("UNCHECKED_CAST")
            answer(request, operation as T)
        }
    }

    protected abstract fun answer(request: Request, operation: T)
}

class TransactionOptions {
    var receipt: Tier = Tier.LOCAL
    var appLocale: Locale? = null
    var switchBackTimeout: Int = 0
}

class TransactionManager internal constructor(client: Client) : Manager<Operation<Transaction>>(client) {
    fun options(request: Request): TransactionOptions = request.transactionOptions

    override fun answer(request: Request, operation: Operation<Transaction>) {
        val locale = request.transactionOptions.appLocale ?: request.options.posLocale ?: Locale.ENGLISH
        val outcome: Any = when (operation) {
            is PaymentTransaction -> StandInApp.purchase(client, operation.amount, operation.posReferenceNumber, locale)
            is RefundTransaction -> StandInApp.refund(client, operation.amount, operation.posReferenceNumber, locale)
            is CancelTransaction -> StandInApp.cancel(client, operation.requestId, locale)
            else -> StandInApp.failure(StandInApp.UNSUPPORTED, locale)
        }
        if (outcome is Transaction) operation.onSuccess(request, outcome)
        else operation.onFailure(this, request, outcome as Failure)
    }
}

class ConfigManager internal constructor(client: Client) : Manager<Operation<Boolean>>(client) {
    override fun answer(request: Request, operation: Operation<Boolean>) {
        val locale = request.options.posLocale ?: Locale.ENGLISH
        val outcome: Any = when (operation) {
            is LaunchRenbeza -> StandInApp.launch(locale)
            else -> StandInApp.failure(StandInApp.UNSUPPORTED, locale)
        }
        if (outcome is Boolean) operation.onSuccess(request, outcome)
        else operation.onFailure(this, request, outcome as Failure)
    }
}
