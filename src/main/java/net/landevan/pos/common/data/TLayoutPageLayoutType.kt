/*
 * Pairs each page layout type with an uppercase string, e.g. Dptselect to "DPT_SELECT".
 */
package net.landevan.pos.common.data

enum class TLayoutPageLayoutType(val value: String) {
    Master("MASTER"),
    Page("PAGE"),
    Dptselect("DPT_SELECT"),
    Dpt("DPT"),
    Subtotal("SUBTOTAL"),
    Discount("DISCOUNT"),
    Plu("PLU"),
    Normal("NORMAL")
}
