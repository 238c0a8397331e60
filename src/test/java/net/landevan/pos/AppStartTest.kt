package net.landevan.pos

import android.content.ComponentName
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList
import net.landevan.pos.stubs.printer.NetworkPrinter
import net.valsarel.aposservice.APosServiceStandIn
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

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
        ShadowBuild.setModel("C1")
        ShadowBuild.setBrand("COMMTECH")
        val asked = CopyOnWriteArrayList<String>()
        val apos = "net.valsarel.aposservice"
        shadowOf(harness.app).setComponentNameAndServiceForBindServiceForIntent(Intent("$apos.IAPosService").setPackage(apos),
            ComponentName(apos, APosServiceStandIn::class.java.name), APosServiceStandIn("C1-0042") { asked.add(it) })
        NetworkPrinter().use {
            harness.startActivated()
            val url = shadowOf(harness.webView!!).lastLoadedUrl
            assertTrue(url, url.contains("&model=C1&serial=C1-0042&"))
            harness.page!!.Send("""{"cmd":"drawer1"}""")
            assertTrue(harness.until { "CASHBOX opened" in asked })
        }
    }
}
