/*
 * Pairs each send type constant with its lowercase string form in value.
 */
package net.landevan.pos.common.data

enum class TSendType(val value: String) {
  Manual("manual"),
  Finvoicexml("finvoice_xml"),
  Netvisor("netvisor"),
  Procountor("procountor"),
  Fennoa("fennoa"),
  Apix("apix")
}
