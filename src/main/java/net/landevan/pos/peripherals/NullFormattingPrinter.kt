/*
 * A Printooth printer whose formatting commands are all empty byte arrays. Justification, font
 * size, emphasis, line feed and similar requests therefore send nothing. Images go through the
 * library's default converter and images helper, which suits content already laid out as bitmaps.
 */
package net.landevan.pos.peripherals

import com.mazenrashed.printooth.data.DefaultPrintingImagesHelper
import com.mazenrashed.printooth.data.PrintingImagesHelper
import com.mazenrashed.printooth.data.converter.Converter
import com.mazenrashed.printooth.data.converter.DefaultConverter
import com.mazenrashed.printooth.data.printer.Printer

object NullFormattingPrinter : Printer() {
    override fun useConverter(): Converter = DefaultConverter()
    override fun initPrintingImagesHelper(): PrintingImagesHelper = DefaultPrintingImagesHelper()

    override fun initCharacterCodeCommand(): ByteArray = byteArrayOf()
    override fun initEmphasizedModeCommand(): ByteArray = byteArrayOf()
    override fun initFeedLineCommand(): ByteArray = byteArrayOf()
    override fun initFontSizeCommand(): ByteArray = byteArrayOf()
    override fun initInitPrinterCommand(): ByteArray = byteArrayOf()
    override fun initJustificationCommand(): ByteArray = byteArrayOf()
    override fun initLineSpacingCommand(): ByteArray = byteArrayOf()
    override fun initUnderlineModeCommand(): ByteArray = byteArrayOf()
}
