package net.landevan.pos

import java.util.concurrent.CopyOnWriteArrayList
import net.landevan.pos.stubs.printer.NetworkPrinter
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class AppStartTest {
    private val harness = AppHarness()

    @After
    fun tearDown() = harness.stop()

    @Test
    fun configuredStartLoadsThePageAndAnswersIt() {
        harness.startActivated()
        val url = shadowOf(harness.webView!!).lastLoadedUrl
        assertTrue(url, url.contains("/index.html?") && url.contains(TestBackend.POS_ID))
        val reply = harness.send("""{"cmd":"get_parameters","type":"PRICING"}""", "parameters")
        assertNotNull(reply)
        assertTrue(reply!!.contains(TestBackend.POS_ID))
    }

    @Test
    fun commtechC1PassesItsSerialToThePageAndOpensTheCashBox() {
        val asked = CopyOnWriteArrayList<String>()
        harness.commtechC1("C1-0042") { asked.add(it) }
        NetworkPrinter().use {
            harness.startActivated()
            val url = shadowOf(harness.webView!!).lastLoadedUrl
            assertTrue(url, url.contains("&model=C1&serial=C1-0042&"))
            harness.page!!.Send("""{"cmd":"drawer1"}""")
            assertTrue(harness.until { "CASHBOX opened" in asked })
        }
    }
}
