package net.landevan.pos.common.peripherals

import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A card shown to a USB card reader (the custom peripherals of the manifest) reaches the page as an "nfc" notification. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class CardReaderTest {
    private val harness = AppHarness()

    @After
    fun tearDown() = harness.stop()

    /** Starts the POS as a device starts, with the reader attached, shows it a card and waits for the page's notification. */
    private fun cardReachesThePage(reader: UsbCardReaders.CardReader, id: String) {
        harness.startActivated()
        reader.card(id)
        assertTrue(harness.until {
            PageShadowWebView.posted.any { it.contains("\"ev\":\"notification\"") && it.contains("\"action\":\"nfc\"") && it.contains("\"content\":\"$id\"") }
        })
    }

    @Test
    fun acsNfcReader() = cardReachesThePage(UsbCardReaders.attachAcs(harness.app), "04A1B2C3")

    @Test
    fun arduinoReader() = cardReachesThePage(UsbCardReaders.attachArduino(harness.app), "0A1B2C3D4E")
}
