package net.landevan.pos.common.peripherals

import java.nio.charset.Charset
import net.landevan.pos.common.platform.Pty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The text customer display on a serial port: ESC/POS display commands and 20-character lines. */
@RunWith(RobolectricTestRunner::class)
class TextCustomerDisplayTest {
    private val latin9 = Charset.forName("ISO-8859-15")
    private val fontSet = "\u001bt\u0010"   // ESC t 16: character table WPC1252
    private val clear = "\u000c"            // CLR: clear the screen, cursor home

    @Test
    fun welcomeAndASaleReachTheDisplay() = Pty().use { pty ->
        val display = TextCustomerDisplay(pty.name)

        display.start()
        assertEquals(fontSet + "\u001b@", String(pty.receive(5), latin9))

        display.posOpen()
        assertEquals(fontSet + clear + "     TERVETULOA     ", String(pty.receive(24), latin9))

        display.sell("Jäätelö", 250, 1250)
        assertEquals(fontSet + clear + "Jäätelö" + " ".repeat(8) + " 2,50" + " ".repeat(14) + " 12,50",
            String(pty.receive(44), latin9))
    }

    @Test
    fun pricesUseTheFinnishFormatAndALongNameIsCut() = Pty().use { pty ->
        val display = TextCustomerDisplay(pty.name)
        display.subtotal(123456)
        assertEquals(fontSet + clear + "MAKSETTAVAA 1.234,56", String(pty.receive(24), latin9))
        display.subtotal(12345678)
        assertEquals(fontSet + clear + "MAKSETTAV 123.456,78", String(pty.receive(24), latin9))
    }
}
