// Stand-in for the ACS smart card library's Reader (a vendor jar, outside code that no registry serves): an ACS
// CCID reader over Android's UsbManager. open() claims the CCID interface and watches its interrupt endpoint for
// slot changes (RDR_to_PC_NotifySlotChange), reported as CARD_ABSENT/CARD_PRESENT; control() sends an escape
// command (PC_to_RDR_Escape) over bulk OUT and returns the data of the reader's RDR_to_PC_Escape reply.
// Each command sent is kept in `sent` so a test can see it.
package com.acs.smartcard;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Reader {
    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;
    public static final int CARD_SPECIFIC = 6;
    public static final int IOCTL_CCID_ESCAPE = 0x310000 + 3500 * 4;

    private static final int ACS_VENDOR_ID = 0x072f;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    public static final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());

    private final UsbManager manager;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface ccid;
    private UsbEndpoint bulkIn, bulkOut, interrupt;
    private OnStateChangeListener listener;
    private int state = CARD_UNKNOWN;
    private byte seq;
    private Thread watcher;

    public Reader(UsbManager manager) { this.manager = manager; }

    public boolean isSupported(UsbDevice device) {
        if (device.getVendorId() != ACS_VENDOR_ID) return false;
        for (int i = 0; i < device.getInterfaceCount(); i++)
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) return true;
        return false;
    }

    public void open(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount() && ccid == null; i++)
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) ccid = device.getInterface(i);
        if (ccid == null) throw new IllegalArgumentException("not a CCID reader");
        for (int i = 0; i < ccid.getEndpointCount(); i++) {
            UsbEndpoint e = ccid.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) interrupt = e;
            else if (e.getDirection() == UsbConstants.USB_DIR_IN) bulkIn = e;
            else bulkOut = e;
        }
        connection = manager.openDevice(device);
        if (connection == null || !connection.claimInterface(ccid, true))
            throw new IllegalArgumentException("cannot open the reader");
        this.device = device;
        if (interrupt != null) {
            watcher = new Thread(this::watch, "acs-slot-watch");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private void watch() {
        byte[] buf = new byte[interrupt.getMaxPacketSize() > 0 ? interrupt.getMaxPacketSize() : 8];
        while (connection != null) {
            UsbDeviceConnection c = connection;
            int n = c == null ? -1 : c.bulkTransfer(interrupt, buf, buf.length, 200);
            if (n >= 2 && buf[0] == 0x50) {                        // RDR_to_PC_NotifySlotChange, slot 0
                int now = (buf[1] & 1) != 0 ? CARD_PRESENT : CARD_ABSENT;
                int prev = state;
                state = now;
                OnStateChangeListener l = listener;
                if (l != null && prev != now) l.onStateChange(0, prev, now);
            }
        }
    }

    public void close() {
        UsbDeviceConnection c = connection;
        connection = null;
        if (watcher != null) try { watcher.join(1000); } catch (InterruptedException ignored) { }
        if (c != null) {
            c.releaseInterface(ccid);
            c.close();
        }
        device = null;
    }

    public UsbDevice getDevice() { return device; }

    public String getReaderName() { return device == null ? null : device.getProductName(); }

    public int getNumSlots() { return device == null ? 0 : 1; }

    public void setOnStateChangeListener(OnStateChangeListener listener) { this.listener = listener; }

    public int control(int slotNum, int controlCode, byte[] inBuffer, int inBufferLength, byte[] outBuffer,
                       int outBufferLength) throws ReaderException {
        if (connection == null) throw new ReaderException("reader not open");
        if (controlCode != IOCTL_CCID_ESCAPE) throw new ReaderException("unsupported control code " + controlCode);
        byte s = seq++;
        byte[] msg = new byte[10 + inBufferLength];
        msg[0] = 0x6b;                                            // PC_to_RDR_Escape
        msg[1] = (byte) inBufferLength;
        msg[2] = (byte) (inBufferLength >> 8);
        msg[5] = (byte) slotNum;
        msg[6] = s;
        System.arraycopy(inBuffer, 0, msg, 10, inBufferLength);
        sent.add(java.util.Arrays.copyOfRange(inBuffer, 0, inBufferLength));
        if (connection.bulkTransfer(bulkOut, msg, msg.length, 5000) != msg.length)
            throw new ReaderException("write failed");
        byte[] reply = new byte[10 + outBufferLength];
        int n = connection.bulkTransfer(bulkIn, reply, reply.length, 5000);
        if (n < 10 || reply[0] != (byte) 0x83 || reply[6] != s) throw new ReaderException("bad reply");
        int len = Math.min((reply[1] & 0xff) | (reply[2] & 0xff) << 8, Math.min(n - 10, outBufferLength));
        System.arraycopy(reply, 10, outBuffer, 0, len);
        return len;
    }
}
