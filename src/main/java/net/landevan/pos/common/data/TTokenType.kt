/*
 * Pairs each of the four token types with its uppercase string value.
 */
package net.landevan.pos.common.data

enum class TTokenType(val value: String) {
  Barcode("BARCODE"),
  Qr("QR"),
  Nfc("NFC"),
  Other("OTHER")
}
