/*
 * Pairs each unit type with its lowercase string value, such as pcs.
 */
package net.landevan.pos.common.data

enum class TUnitType(val value: String) {
  Weight("weight"),
  Liquid("liquid"),
  Pcs("pcs"),
  Length("length"),
  Time("time")
}
