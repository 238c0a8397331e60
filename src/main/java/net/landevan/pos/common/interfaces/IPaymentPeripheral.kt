package net.landevan.pos.common.interfaces

import android.graphics.Bitmap

import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData

interface IPaymentPeripheral {
    fun status(): TerminalStatus?
    fun stop()
    fun start()
    fun accept(data: String?)
    fun abort()
    /**
     * payment, cancellation and refund report their outcome as a Boolean, and each accepts a null
     * PaymentData.
     */
    fun payment(pd: PaymentData?): Boolean
    fun cancellation(pd: PaymentData?): Boolean
    fun refund(pd: PaymentData?): Boolean
    fun administration(operation: String?, pd: PaymentData?)
    /**
     * printString is the only print method that declares InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun printString(text: String?)
    fun printBitmap(bm: Bitmap?)
    /**
     * As the parameter name states, the bytes are expected to be ISO-8859-1 encoded already.
     */
    fun printBytes(iso88591bytes: ByteArray?)

    fun setListener(paymentEventHandler: OnPaymentEvent?)
}
