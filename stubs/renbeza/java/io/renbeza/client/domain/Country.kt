// Stand-in for the Renbeza client SDK (io.renbeza.client.domain), outside code that can't be had:
// countries by lower-case ISO alpha-2 code, each with its main language.
package io.renbeza.client.domain

import java.util.Locale

data class Country(val alpha2: String, val language: String) {
    fun locale(): Locale = Locale(language, alpha2.uppercase())

    companion object {
        val Countries: Map<String, Country> = listOf(
            "fi" to "fi", "se" to "sv", "no" to "nb", "dk" to "da", "ee" to "et",
            "de" to "de", "gb" to "en", "us" to "en"
        ).associate { (alpha2, language) -> alpha2 to Country(alpha2, language) }
    }
}
