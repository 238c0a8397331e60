// Stand-in for the Renbeza client SDK (io.renbeza.client), outside code that can't be had: why the
// payment app refused a request. message is in English, failureMessage in the request's locale.
package io.renbeza.client

class Failure(val code: Int, val message: String?, val failureMessage: String?) {
    override fun toString() = "Failure(code=$code, message=$message)"
}
