package net.landevan.pos.common.peripherals

import net.landevan.pos.common.peripherals.encoding.Plain
import net.landevan.pos.common.peripherals.encoding.Star
import net.landevan.pos.common.peripherals.printer.SunMi
import org.junit.Assert.assertEquals
import org.junit.Test

/** The receipt markup turned into each printer's documented command bytes. */
class EncodingTest {
    private fun hex(s: String) = s.map { "%02x".format(it.code) }.joinToString(" ")

    private val receipt = "<CENTER><BOLD>Total</EMPH>\r\n<LF><FEED5><PARTIALCUT>"

    @Test
    fun starLineModeBytes() {
        // ESC GS a 1 (center), ESC E / ESC F (emphasis), LF, ESC a 5 (feed 5 lines), ESC d 3 (feed + partial cut)
        assertEquals("1b 1d 61 01 1b 45 " + hex("Total") + " 1b 46 0a 1b 61 05 1b 64 03", hex(Star.format(receipt)))
        // ESC GS t 32 (code page 1252), ESC i 1 1 / ESC i 0 0 (double size), BEL (drawer 1)
        assertEquals("1b 1d 74 20 1b 69 01 01 41 1b 69 00 00 07", hex(Star.format("<CP1252><DOUBLESIZE>A</DOUBLESIZE><DRAWER>")))
        // ESC b: Code128, text under the bars, mode 2, 80 dots high; RS ends the data
        assertEquals("1b 62 36 32 32 50 " + hex("123") + " 1e", hex(Star.format("<BARCODE 123>")))
    }

    @Test
    fun escPosBytesForSunmi() {
        // ESC a 1, ESC E 1 / ESC E 0, LF, ESC d 5, GS V 1 (partial cut)
        assertEquals("1b 61 01 1b 45 01 " + hex("Total") + " 1b 45 00 0a 1b 64 05 1d 56 01", hex(SunMi.format(receipt)))
        // ESC t 16 (WPC1252), GS ! 0x11 / GS ! 0 (double size), ESC p 0 (drawer kick on pin 2)
        assertEquals("1b 74 10 1d 21 11 41 1d 21 00 1b 70 00 3c 78", hex(SunMi.format("<CP1252><DOUBLESIZE>A</DOUBLESIZE><DRAWER>")))
        // GS H 2 (text below), GS h 80, GS k 73 (Code128) with length and code set B; 8 characters
        // give the length 10, a line feed's byte, which stays
        assertEquals("1d 48 02 1d 68 50 1d 6b 49 0a " + hex("{B12345678"), hex(SunMi.format("<BARCODE 12345678>")))
    }

    @Test
    fun plainDropsTheMarkupAndKeepsTheText() {
        assertEquals("Total\nÄÖ 1,00\n", Plain.format("<CP1252>$receipt<BUZZER>ÄÖ 1,00<LF>"))
    }
}
