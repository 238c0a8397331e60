package net.landevan.pos.eft

class DummyEft: PaymentApi {
    override fun payment(pd: PaymentData): Boolean { return false }
    override fun refund(pd: PaymentData): Boolean { return false }
    override fun cancellation(pd: PaymentData): Boolean { return false }
    override fun administration(type: String, pd: PaymentData) {}
    /**
     * Builds a new map on each call, with both values held as strings rather than typed values.
     */
    override fun status(): Map<String, String> {
        val sett = HashMap<String,String>()
        sett.put("Type", "DUMMY");
        sett.put("Connected", "true");
        return sett
    }
    override fun abort() {}
    override fun accept(text: String) {}
    override fun printString(text: String) {}
    override fun printBytes(iso88591bytes: ByteArray) {}
    override fun setListener(listener: OnPaymentEvent) {}
    override fun start() {}
    override fun stop() {}
}
