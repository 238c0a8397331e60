/*
 * Declares a single callback that receives the current PaymentData, which may be null.
 */
package net.landevan.pos.common.interfaces

import net.landevan.pos.common.data.PaymentData

interface ICurrentPaymentHolder {
    fun CurrentPayment(pd: PaymentData?)
}
