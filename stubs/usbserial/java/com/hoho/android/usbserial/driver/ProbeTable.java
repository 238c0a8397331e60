// Stand-in for usb-serial-for-android's ProbeTable (outside code that no registry serves): USB vendor/product ids
// mapped to the driver class that serves them.
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Long, Class<? extends UsbSerialDriver>> products = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(((long) vendorId << 16) | productId, driverClass);
        return this;
    }

    Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return products.get(((long) vendorId << 16) | productId);
    }
}
