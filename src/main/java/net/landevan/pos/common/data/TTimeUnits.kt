/*
 * Pairs each time unit with an uppercase string in value.
 */
package net.landevan.pos.common.data

enum class TTimeUnits(val value: String) {
  Sec("SEC"),
  Min("MIN"),
  /**
   * A Kotlin name cannot begin with a digit, hence the N before 15MIN and 30MIN.
   */
  N15min("15MIN"),
  N30min("30MIN"),
  Hour("HOUR"),
  Day("DAY")
}
