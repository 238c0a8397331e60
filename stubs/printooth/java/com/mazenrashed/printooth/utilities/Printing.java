// Stand-in for Printooth's Printing (outside code that no registry serves): on a thread it opens an RFCOMM (SPP)
// socket to the paired printer, writes each printable's bytes, and reports through the PrintingCallback.
// `connector` can be swapped for another output.
package com.mazenrashed.printooth.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printer.Printer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Printing {
    public interface Connector { OutputStream connect(String address) throws IOException; }

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static Connector connector = address -> {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(SPP);
        socket.connect();
        return new java.io.FilterOutputStream(socket.getOutputStream()) {
            @Override public void close() throws IOException { super.close(); socket.close(); }
        };
    };

    private final Printer printer;
    private final String address;
    private PrintingCallback printingCallback;

    public Printing(Printer printer, String address) {
        this.printer = printer;
        this.address = address;
    }

    public void setPrintingCallback(PrintingCallback callback) { printingCallback = callback; }

    public void print(List<Printable> printables) {
        List<Printable> jobs = new ArrayList<>(printables);
        new Thread(() -> {
            PrintingCallback cb = printingCallback;
            if (cb != null) cb.connectingWithPrinter();
            OutputStream out;
            try {
                out = connector.connect(address);
            } catch (Exception e) {
                if (cb != null) cb.connectionFailed(e.getMessage());
                return;
            }
            try {
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                for (Printable p : jobs) job.write(p.getPrintableByteArray(printer));
                out.write(job.toByteArray());
                out.flush();
                out.close();
                if (cb != null) cb.printingOrderSentSuccessfully();
            } catch (Exception e) {
                if (cb != null) cb.onError(e.getMessage());
            } finally {
                if (cb != null) cb.disconnected();
            }
        }, "printooth-printing").start();
    }
}
