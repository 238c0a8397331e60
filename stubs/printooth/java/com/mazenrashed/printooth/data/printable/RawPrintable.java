// Stand-in for Printooth's RawPrintable (outside code that no registry serves): bytes sent as they are.
package com.mazenrashed.printooth.data.printable;

import com.mazenrashed.printooth.data.printer.Printer;

public class RawPrintable implements Printable {
    private final byte[] data;

    private RawPrintable(byte[] data) { this.data = data; }

    @Override public byte[] getPrintableByteArray(Printer printer) { return data; }

    public static class Builder {
        private final byte[] data;
        public Builder(byte[] data) { this.data = data; }
        public RawPrintable build() { return new RawPrintable(data); }
    }
}
