/*
 * Declares an empty abstract base implementing ICustomerDisplay. Concrete subclasses must still
 * implement all nine of its methods, and extending it uses up the single superclass slot.
 */
package net.landevan.pos.common.interfaces

abstract class IDeviceCustomerDisplay : ICustomerDisplay
