// Stand-in for the ACS smart card library's Reader (a vendor jar, outside code that no registry serves): an ACS
// CCID reader over Android's UsbManager. open() claims the CCID interface and polls slot 0 with
// PC_to_RDR_GetSlotStatus; the bmICCStatus of the reader's RDR_to_PC_SlotStatus reply gives CARD_ABSENT or
// CARD_PRESENT, and a change is told to the listener. control() sends an escape command (PC_to_RDR_Escape) and
// returns the data of the reader's RDR_to_PC_Escape reply. Commands go out on bulk OUT; replies are read from
// bulk IN through a UsbRequest.
package com.acs.smartcard;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import java.nio.ByteBuffer;
import java.util.Arrays;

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

    private final UsbManager manager;
    private volatile UsbDevice device;
    private volatile UsbDeviceConnection connection;
    private UsbInterface ccid;
    private UsbEndpoint bulkIn, bulkOut;
    private UsbRequest in;
    private volatile OnStateChangeListener listener;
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
            if (e.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (e.getDirection() == UsbConstants.USB_DIR_IN) bulkIn = e; else bulkOut = e;
        }
        UsbDeviceConnection c = manager.openDevice(device);
        if (c == null || !c.claimInterface(ccid, true)) throw new IllegalArgumentException("cannot open the reader");
        in = new UsbRequest();
        in.initialize(c, bulkIn);
        connection = c;
        this.device = device;
        watcher = new Thread(this::watch, "acs-slot-watch");
        watcher.setDaemon(true);
        watcher.start();
    }

    // Polls the slot; a change is told once a listener is set.
    private void watch() {
        try {
            while (device != null) {
                byte[] status = transmit(0x65, 0, new byte[0], 0, 0x81);
                int now = (status[7] & 3) == 2 ? CARD_ABSENT : CARD_PRESENT;   // bmICCStatus 2: no ICC present
                OnStateChangeListener l = listener;
                if (l != null && now != state) {
                    int prev = state;
                    state = now;
                    l.onStateChange(0, prev, now);
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // closed
        }
    }

    private synchronized byte[] transmit(int type, int slot, byte[] data, int length, int replyType)
            throws ReaderException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new ReaderException("reader not open");
        byte s = seq++;
        byte[] msg = new byte[10 + length];
        msg[0] = (byte) type;
        msg[1] = (byte) length;
        msg[2] = (byte) (length >> 8);
        msg[5] = (byte) slot;
        msg[6] = s;
        System.arraycopy(data, 0, msg, 10, length);
        if (c.bulkTransfer(bulkOut, msg, msg.length, 5000) != msg.length) throw new ReaderException("write failed");
        byte[] head = read(c, 10);
        if (head[0] != (byte) replyType || head[6] != s) throw new ReaderException("bad reply");
        int n = (head[1] & 0xff) | (head[2] & 0xff) << 8;
        byte[] reply = Arrays.copyOf(head, 10 + n);
        System.arraycopy(read(c, n), 0, reply, 10, n);
        return reply;
    }

    private byte[] read(UsbDeviceConnection c, int length) throws ReaderException {
        ByteBuffer buf = ByteBuffer.allocate(length);
        if (length > 0 && (!in.queue(buf) || c.requestWait() != in)) throw new ReaderException("read failed");
        return buf.array();
    }

    public void close() {
        UsbDeviceConnection c = connection;
        connection = null;
        device = null;
        if (c == null) return;
        in.close();
        try { watcher.join(1000); } catch (InterruptedException ignored) { }
        c.releaseInterface(ccid);
        c.close();
    }

    public UsbDevice getDevice() { return device; }

    public String getReaderName() { return device == null ? null : device.getProductName(); }

    public int getNumSlots() { return device == null ? 0 : 1; }

    public void setOnStateChangeListener(OnStateChangeListener listener) { this.listener = listener; }

    public int control(int slotNum, int controlCode, byte[] inBuffer, int inBufferLength, byte[] outBuffer,
                       int outBufferLength) throws ReaderException {
        if (controlCode != IOCTL_CCID_ESCAPE) throw new ReaderException("unsupported control code " + controlCode);
        byte[] reply = transmit(0x6b, slotNum, inBuffer, inBufferLength, 0x83);
        int len = Math.min(reply.length - 10, outBufferLength);
        System.arraycopy(reply, 10, outBuffer, 0, len);
        return len;
    }
}
