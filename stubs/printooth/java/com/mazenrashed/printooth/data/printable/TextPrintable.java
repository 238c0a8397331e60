// Stand-in for Printooth's TextPrintable (outside code that no registry serves): the printer profile's init and
// format commands, then the text through the profile's converter.
package com.mazenrashed.printooth.data.printable;

import com.mazenrashed.printooth.data.printer.Printer;
import java.io.ByteArrayOutputStream;

public class TextPrintable implements Printable {
    private final String text;

    private TextPrintable(String text) { this.text = text; }

    @Override public byte[] getPrintableByteArray(Printer printer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(printer.initInitPrinterCommand());
        out.writeBytes(printer.initCharacterCodeCommand());
        out.writeBytes(printer.initJustificationCommand());
        out.writeBytes(printer.initFontSizeCommand());
        out.writeBytes(printer.initEmphasizedModeCommand());
        out.writeBytes(printer.initUnderlineModeCommand());
        out.writeBytes(printer.initLineSpacingCommand());
        out.writeBytes(printer.useConverter().convert(text));
        return out.toByteArray();
    }

    public static class Builder {
        private String text = "";
        public Builder setText(String text) { this.text = text; return this; }
        public TextPrintable build() { return new TextPrintable(text); }
    }
}
