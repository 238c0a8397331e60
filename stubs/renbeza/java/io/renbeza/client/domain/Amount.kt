// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// an amount in the currency's minor units.
package io.renbeza.client.domain

import java.math.BigDecimal
import java.util.Currency

data class Amount(val minor: Long, val currency: String) {
    /** The amount in major units, e.g. 1234 EUR -> "12.34 EUR". */
    internal fun display(): String {
        val digits = try { Currency.getInstance(currency).defaultFractionDigits.coerceAtLeast(0) } catch (e: IllegalArgumentException) { 2 }
        return BigDecimal.valueOf(minor, digits).toPlainString() + " " + currency
    }
}
