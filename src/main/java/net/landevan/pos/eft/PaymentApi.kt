/*
 * Contract every terminal implementation provides; transaction calls return a Boolean, and events
 * go to the setListener listener.
 */
package net.landevan.pos.eft

public interface PaymentApi {

    fun payment(pd: PaymentData): Boolean
    fun refund(pd: PaymentData): Boolean
    fun cancellation(pd: PaymentData): Boolean
    fun administration(type: String, pd: PaymentData)
    fun status(): Map<String,String>
    fun abort()
    fun accept(text: String)
    /**
     * Lets Java callers see the checked InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun printString(text: String)
    fun printBytes(iso88591bytes: ByteArray)
    fun setListener(listener: OnPaymentEvent)

    fun start()
    fun stop()
}
