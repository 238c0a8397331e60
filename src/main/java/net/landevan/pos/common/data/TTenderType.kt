package net.landevan.pos.common.data

/**
 * Pairs each tender type with a lowercase string in value.
 */
enum class TTenderType(val value: String) {
  Cash("cash"),
  Card("card"),
  /**
   * The self-service constants add _selfservice to their base string, so card becomes
   * card_selfservice here and mobilepay becomes mobilepay_selfservice below.
   */
  Cardselfservice("card_selfservice"),
  Lunchvoucher("lunchvoucher"),
  Voucher("voucher"),
  Eazybreak("eazybreak"),
  Mobilepay("mobilepay"),
  Mobilepayselfservice("mobilepay_selfservice"),
  Prepaid("prepaid"),
  Invoice("invoice"),
  Other("other")
}
