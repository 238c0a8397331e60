/*
 * Acts as a payment peripheral that does nothing. Every lifecycle, print and administration call
 * has an empty body, and payment, refund and cancellation all return false. status always reports
 * a terminal of type DUMMY that is connected. The constructor keeps appState and options but never
 * reads them.
 */
package net.landevan.pos.common.eft

import net.landevan.pos.common.data.OnPaymentEvent
import net.landevan.pos.common.data.PaymentData
import net.landevan.pos.common.interfaces.IPaymentPeripheral
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.interfaces.TerminalStatus
import android.graphics.Bitmap

/**
 * Dummy eft plugin. always returns false for transactions.
 */
class DummyEft(private val appState: IState, val type: String, val options: String): IPaymentPeripheral {
    companion object {
        @JvmStatic
        fun name() = setOf("Dummy")
    }
    override fun setListener(list: OnPaymentEvent) {
    }
    override fun start() {
    }
    override fun stop() {
    }
    override fun accept(text: String){
    }
    override fun payment(pd: PaymentData): Boolean { return false }
    override fun refund(pd: PaymentData): Boolean { return false }
    override fun cancellation(pd: PaymentData): Boolean { return false }
    override fun administration(type: String, pd: PaymentData){
    }
    override fun printBytes(iso88591bytes: ByteArray) {
    }
    override fun printString(text: String) {
    }
    override fun printBitmap(bm: Bitmap) {
    }
    override fun status(): TerminalStatus {
        // connected is passed as the text "true", not a Boolean.
        return TerminalStatus(type = "DUMMY", connected = "true")
    }
    override fun abort() {
    }
}
