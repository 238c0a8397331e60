package net.landevan.pos.common.peripherals

import android.net.Uri
import android.view.Display
import android.webkit.WebMessage
import android.webkit.WebView
import com.google.gson.Gson
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.R
import net.landevan.pos.common.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowWebView

/** Keeps what the app posts to each WebView, so the presentation's page is told apart from the main page. */
@Implements(WebView::class)
class EachShadowWebView : ShadowWebView() {
    val messages = mutableListOf<String>()

    @Implementation
    fun postWebMessage(message: WebMessage, targetOrigin: Uri) {
        messages.add(message.data)
        PageShadowWebView.posted.add(message.data)
    }
}

/** The WEB customer display: a presentation on a second screen whose page follows the POS page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EachShadowWebView::class])
class WebCustomerDisplayTest {
    private val harness = AppHarness()

    @After
    fun tearDown() = harness.stop()

    @Test
    fun thePresentationPageGetsPosOpenParametersAndTheReceipt() {
        harness.patchPos(mapOf("postype.data.posagent.CustomerDisplayType" to "WEB"))
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL)   // an HDMI screen: a presentation display
        harness.startActivated()
        harness.service.reconfigure()

        assertTrue(harness.until { ShadowDialog.getLatestDialog()?.isShowing == true })
        val cdu = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.customerdisplay_webview)
        val shadow = Shadow.extract<EachShadowWebView>(cdu)
        assertTrue(shadow.lastLoadedUrl.startsWith("https://appassets.androidplatform.net/customerdisplay/index.html?url=android&posId="))

        val parameters = Gson().toJson(mapOf("op" to "parameters", "data" to Settings.pricingAsString(harness.service.backgroundState.database)))
        val expected = listOf("""{"op":"pos_open"}""", parameters, """{"op":"receipt_open"}""", parameters, """{"op":"receipt_close"}""")
        for ((cmd, count) in listOf("pos_open" to 2, "receipt_open" to 4, "receipt_close" to 5)) {   // one at a time: the page's commands run concurrently
            harness.page!!.Send("""{"cmd":"$cmd"}""")
            assertTrue(cmd, harness.until { shadow.messages.size >= count })
        }
        assertEquals(expected, shadow.messages)
        assertTrue(Shadow.extract<EachShadowWebView>(harness.webView).messages.none { it.contains("\"op\"") })
    }
}
