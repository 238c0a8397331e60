// Stand-in for usb-serial-for-android's UsbSerialProber (outside code that no registry serves): builds a driver for
// each attached USB device that the probe table names.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable table;

    public UsbSerialProber(ProbeTable table) { this.table = table; }

    public List<UsbSerialDriver> findAllDrivers(UsbManager manager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : manager.getDeviceList().values()) {
            Class<? extends UsbSerialDriver> c = table.findDriver(device.getVendorId(), device.getProductId());
            if (c == null) continue;
            try {
                drivers.add(c.getConstructor(UsbDevice.class).newInstance(device));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return drivers;
    }
}
