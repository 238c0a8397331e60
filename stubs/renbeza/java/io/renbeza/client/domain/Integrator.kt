// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// the integrator's credentials that a Client is built with.
package io.renbeza.client.domain

class Integrator private constructor(val id: String, internal val secret: CharArray) {
    class Builder {
        private var id: String? = null
        private var secret: CharArray? = null

        fun id(id: String) = apply { this.id = id }
        fun secret(secret: CharArray) = apply { this.secret = secret }
        fun kotlinEnvironment() = this

        fun build() = Integrator(checkNotNull(id) { "id is required" }, checkNotNull(secret) { "secret is required" })
    }
}
