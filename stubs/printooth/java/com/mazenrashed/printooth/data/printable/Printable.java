// Stand-in for Printooth's Printable (outside code that no registry serves): something that turns into printer bytes.
package com.mazenrashed.printooth.data.printable;

import com.mazenrashed.printooth.data.printer.Printer;

public interface Printable {
    byte[] getPrintableByteArray(Printer printer);
}
