// Stand-in for usb-serial-for-android's CdcAcmSerialDriver (outside code that no registry serves): a USB CDC ACM
// device over Android's UsbManager: claims the control and data interfaces, sets the line coding
// (SET_LINE_CODING) and reads the bulk IN endpoint through a UsbRequest, a byte a request.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device) { this.device = device; }

    @Override public UsbDevice getDevice() { return device; }

    @Override public List<UsbSerialPort> getPorts() { return Collections.singletonList(port); }

    class CdcAcmSerialPort implements UsbSerialPort {
        private volatile UsbDeviceConnection connection;
        private UsbInterface control, data;
        private UsbEndpoint in;
        private UsbRequest request;

        @Override public void open(UsbDeviceConnection connection) throws IOException {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface f = device.getInterface(i);
                if (f.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && control == null) control = f;
                if (f.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && data == null) data = f;
            }
            if (data == null) throw new IOException("no CDC data interface");
            if (control == null) control = data;
            for (int i = 0; i < data.getEndpointCount(); i++) {
                UsbEndpoint e = data.getEndpoint(i);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_IN) in = e;
            }
            if (in == null) throw new IOException("no bulk IN endpoint");
            if (!connection.claimInterface(control, true) || !connection.claimInterface(data, true))
                throw new IOException("could not claim the interfaces");
            request = new UsbRequest();
            request.initialize(connection, in);
            this.connection = connection;
        }

        @Override public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte stop = (byte) (stopBits == 1 ? 0 : stopBits == 2 ? 2 : 1);   // 3 = 1.5 stop bits
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            if (connection.controlTransfer(0x21, 0x20, 0, control.getId(), coding, coding.length, 5000) < 0)
                throw new IOException("SET_LINE_CODING failed");
        }

        @Override public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) throw new IOException("port not open");
            ByteBuffer buf = ByteBuffer.wrap(dest, 0, 1);
            if (!request.queue(buf) || connection.requestWait() != request) throw new IOException("read failed");
            return buf.position();
        }

        @Override public void close() throws IOException {
            if (connection == null) return;
            request.close();
            connection.releaseInterface(data);
            if (control != data) connection.releaseInterface(control);
            connection.close();
            connection = null;
        }
    }
}
