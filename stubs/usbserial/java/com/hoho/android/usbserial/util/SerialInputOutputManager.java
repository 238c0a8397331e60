// Stand-in for usb-serial-for-android's SerialInputOutputManager (outside code that no registry serves): run()
// reads the port until stop() and hands each chunk to the listener; a read error ends the loop through onRunError.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);
        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override public void run() {
        running = true;
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int n = port.read(buffer, 200);
                if (n > 0 && running) listener.onNewData(Arrays.copyOf(buffer, n));
            }
        } catch (Exception e) {
            if (running) listener.onRunError(e);
        } finally {
            running = false;
        }
    }

    public void stop() { running = false; }
}
