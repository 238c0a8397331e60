// Stand-in for the Renbeza client SDK (io.renbeza.client), outside code that can't be had: only the
// members RenbezaHandler calls. Requests are answered by StandInApp, which plays the payment app.
package io.renbeza.client

import android.content.Context

import io.renbeza.client.domain.Integrator

enum class RenbezaTarget { SANDBOX, PRODUCTION }

enum class Tier { LOCAL }

class Client internal constructor(val context: Context, val integrator: Integrator, val target: RenbezaTarget) {
    val transactionManager = TransactionManager(this)
    val configManager = ConfigManager(this)
}

class ClientOptions private constructor() {
    class Builder {
        private var context: Context? = null
        private var integrator: Integrator? = null
        private var target = RenbezaTarget.PRODUCTION

        fun context(context: Context?) = apply { this.context = context }
        fun integrator(integrator: Integrator) = apply { this.integrator = integrator }
        fun target(target: RenbezaTarget) = apply { this.target = target }

        fun newClient(): Client = Client(
            checkNotNull(context) { "context is required" },
            checkNotNull(integrator) { "integrator is required" },
            target)
    }
}
