/*
 * A Printooth printer definition whose command-initialising overrides each return an empty byte
 * array, so these hooks supply no command bytes.
 */
package net.landevan.pos.common.peripherals.printer

import com.mazenrashed.printooth.data.printer.Printer

object NullFormattingPrinter : Printer() {
    override fun initCharacterCodeCommand() = byteArrayOf()
    override fun initEmphasizedModeCommand() = byteArrayOf()
    override fun initFeedLineCommand() = byteArrayOf()
    override fun initFontSizeCommand() = byteArrayOf()
    override fun initInitPrinterCommand() = byteArrayOf()
    override fun initJustificationCommand() = byteArrayOf()
    override fun initLineSpacingCommand() = byteArrayOf()
    override fun initUnderlineModeCommand() = byteArrayOf()
}
