/*
 * Configures a Printooth Printer subclass by supplying the library's default converter and default
 * image helper, and an empty byte array from every printer command hook: character code,
 * emphasized mode, feed line, font size, printer init, justification, line spacing and underline
 * mode.
 */
package net.landevan.pos.peripherals

import com.mazenrashed.printooth.data.DefaultPrintingImagesHelper
import com.mazenrashed.printooth.data.PrintingImagesHelper
import com.mazenrashed.printooth.data.converter.Converter
import com.mazenrashed.printooth.data.converter.DefaultConverter
import com.mazenrashed.printooth.data.printer.Printer

class BtPrinter: Printer()
{
	override fun useConverter(): Converter
	{
		return DefaultConverter()
	}

	override fun initPrintingImagesHelper(): PrintingImagesHelper
	{
		return DefaultPrintingImagesHelper()
	}

	/**
	 * Each command hook builds a new zero-length array, so this class adds no control bytes of its
	 * own for these settings.
	 */
	override fun initCharacterCodeCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initEmphasizedModeCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initFeedLineCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initFontSizeCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initInitPrinterCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initJustificationCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initLineSpacingCommand(): ByteArray
	{
		return byteArrayOf()
	}

	override fun initUnderlineModeCommand(): ByteArray
	{
		return byteArrayOf()
	}
}
