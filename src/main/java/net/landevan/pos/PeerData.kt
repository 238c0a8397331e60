/*
 * Holds one peer's address, type, name, guid, last-seen time and business-day fields.
 */
package net.landevan.pos

import java.util.Date

data class PeerData(
  val ip: String,
  val port: Int,
  val type: String,
  val name: String,
  val guid: String,
  val lastSeen: Date,
  val businessDay: String,
  val dayName: String
)
