/*
 * Pairs each tender use with a lowercase string; Onlythis carries only_this.
 */
package net.landevan.pos.common.data

enum class TTenderUse(val value: String) {
  Multiple("multiple"),
  Single("single"),
  Onlythis("only_this")
}
