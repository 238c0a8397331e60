package net.landevan.pos.common.interfaces;

import android.graphics.Bitmap;

import net.landevan.pos.common.data.OnPaymentEvent;
import net.landevan.pos.common.data.PaymentData;

/**
 * Declared in Java (platform types) so that the handlers may override with non-null parameters.
 */
public interface IPaymentPeripheral {
    TerminalStatus status();
    void stop();
    void start();
    void accept(String data);
    void abort();
    /**
     * payment, cancellation and refund report their outcome as a Boolean.
     */
    boolean payment(PaymentData pd);
    boolean cancellation(PaymentData pd);
    boolean refund(PaymentData pd);
    void administration(String operation, PaymentData pd);
    /**
     * printString is the only print method that declares InterruptedException.
     */
    void printString(String text) throws InterruptedException;
    void printBitmap(Bitmap bm);
    /**
     * As the parameter name states, the bytes are expected to be ISO-8859-1 encoded already.
     */
    void printBytes(byte[] iso88591bytes);

    void setListener(OnPaymentEvent paymentEventHandler);
}
