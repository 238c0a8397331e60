/*
 * Pairs each stock event status with its uppercase string, such as IN_TRANSFER for Intransfer.
 */
package net.landevan.pos.common.data

enum class TStockeventStatus(val value: String) {
  Complete("COMPLETE"),
  Calculated("CALCULATED"),
  Active("ACTIVE"),
  Waiting("WAITING"),
  Started("STARTED"),
  Intransfer("IN_TRANSFER")
}
