// Stand-in for Printooth's DefaultConverter (outside code that no registry serves): the text's bytes as they are.
package com.mazenrashed.printooth.data.converter;

public class DefaultConverter extends Converter {
    @Override public byte[] convert(String input) { return input.getBytes(); }
}
