/*
 * Pairs each of the three subscription types with its uppercase string value.
 */
package net.landevan.pos.common.data

enum class TSubscriptionType(val value: String) {
  Always("ALWAYS"),
  Subscribe("SUBSCRIBE"),
  Campaign("CAMPAIGN")
}
