/*
 * Pairs each payment terms option with a string; Immediate holds "immediate" and the rest hold
 * digits as text, so numeric use needs toInt().
 */
package net.landevan.pos.common.data

enum class TPaymentTerms(val value: String) {
    Immediate("immediate"),
    N5("5"),
    N7("7"),
    N10("10"),
    N14("14"),
    N21("21"),
    N28("28"),
    N30("30"),
    N35("35"),
    N45("45"),
    N60("60"),
    N90("90")
}
