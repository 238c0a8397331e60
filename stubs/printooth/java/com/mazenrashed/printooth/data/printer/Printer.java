// Stand-in for Printooth's Printer profile (outside code that no registry serves): the command bytes a printer
// model uses, its text converter and image helper.
package com.mazenrashed.printooth.data.printer;

import com.mazenrashed.printooth.data.DefaultPrintingImagesHelper;
import com.mazenrashed.printooth.data.PrintingImagesHelper;
import com.mazenrashed.printooth.data.converter.Converter;
import com.mazenrashed.printooth.data.converter.DefaultConverter;

public abstract class Printer {
    public abstract byte[] initCharacterCodeCommand();
    public abstract byte[] initEmphasizedModeCommand();
    public abstract byte[] initFeedLineCommand();
    public abstract byte[] initFontSizeCommand();
    public abstract byte[] initInitPrinterCommand();
    public abstract byte[] initJustificationCommand();
    public abstract byte[] initLineSpacingCommand();
    public abstract byte[] initUnderlineModeCommand();

    public Converter useConverter() { return new DefaultConverter(); }

    public PrintingImagesHelper initPrintingImagesHelper() { return new DefaultPrintingImagesHelper(); }
}
