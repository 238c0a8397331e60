/*
 * Pairs each lunch voucher type with a lowercase string; the two mobile constants hold strings
 * ending in "_mobile".
 */
package net.landevan.pos.common.data

enum class TLunchvoucherType(val value: String) {
    None("none"),
    Edenred("edenred"),
    Smartum("smartum"),
    Generic("generic"),
    Eazybreak("eazybreak"),
    Edenredmobile("edenred_mobile"),
    Smartummobile("smartum_mobile")
}
