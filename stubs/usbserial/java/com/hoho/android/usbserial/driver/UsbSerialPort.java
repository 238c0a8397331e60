// Stand-in for usb-serial-for-android's UsbSerialPort (com.github.mik3y, outside code that no registry serves):
// one serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;
import java.io.IOException;

public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;
    int read(byte[] dest, int timeout) throws IOException;
    void close() throws IOException;
}
