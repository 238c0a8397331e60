// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// a receipt as rows of (label, value); a row without a value is a centred title.
package io.renbeza.client.domain

import java.util.Locale

class Receipt internal constructor(val locale: Locale, private val rows: List<Pair<String, String?>>) {
    fun format(cols: Int): String = rows.joinToString("\n") { (label, value) ->
        when {
            value == null -> " ".repeat(((cols - label.length) / 2).coerceAtLeast(0)) + label
            label.length + 1 + value.length <= cols -> label + " ".repeat(cols - label.length - value.length) + value
            else -> label + "\n" + " ".repeat((cols - value.length).coerceAtLeast(0)) + value
        }
    }
}
