/*
 * Gives each infocode input type a lowercase string in value, e.g. Textfunctionlist to
 * "textfunctionlist".
 */
package net.landevan.pos.common.data

enum class TInfocodeInputType(val value: String) {
    Textfunctionlist("textfunctionlist"),
    Date("date"),
    Numeric("numeric"),
    Product("product"),
    Customer("customer"),
    Staff("staff"),
    Functionbuttons("functionbuttons"),
    Agelimit("agelimit")
}
