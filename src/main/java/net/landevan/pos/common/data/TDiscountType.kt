/*
 * Pairs each discount type with an uppercase underscore string, e.g. Plupctdisc to "PLU_PCT_DISC".
 */
package net.landevan.pos.common.data

enum class TDiscountType(val value: String) {
    Plupctdisc("PLU_PCT_DISC"),
    Totalpctdisc("TOTAL_PCT_DISC"),
    Plueurdisc("PLU_EUR_DISC"),
    Totaleurdisc("TOTAL_EUR_DISC"),
    Setprice("SET_PRICE"),
    Mixnmatch("MIXNMATCH")
}
