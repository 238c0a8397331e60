// Stand-in for usb-serial-for-android's UsbSerialDriver (outside code that no registry serves): a USB device and
// its serial ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();
    List<UsbSerialPort> getPorts();
}
