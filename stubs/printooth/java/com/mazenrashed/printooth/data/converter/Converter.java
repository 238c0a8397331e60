// Stand-in for Printooth's Converter (outside code that no registry serves): text to printer bytes.
package com.mazenrashed.printooth.data.converter;

public abstract class Converter {
    public abstract byte[] convert(String input);
}
