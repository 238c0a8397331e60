package net.landevan.pos.messagebus.example

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageBusExampleActivityTest {
    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 6000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError(what)
    }

    private fun monitored(name: String) =
        ShadowLog.getLogsForTag("MessageBusExample").count { it.msg == "ALL: $name from android" }

    @Test
    fun eachButtonReachesItsSubscribersAndTheScreen() {
        val controller = Robolectric.buildActivity(MessageBusExampleActivity::class.java).setup()
        val root = controller.get().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val status = root.getChildAt(0) as TextView
        val count = root.getChildAt(1) as TextView
        fun click(label: String) = (0 until root.childCount).map { root.getChildAt(it) }
            .first { it is Button && it.text == label }.performClick()
        assertEquals("MessageBus Status: Running\nTotal Subscribers: 3\nMy Subscriptions: 3", status.text.toString())
        until("resume") { monitored("android.lifecycle.resume") == 1 }

        click("Send Log Info")
        until("log.info") { count.text == "Messages received: 1" && monitored("log.info") == 1 }
        click("Send Log Error")
        until("log.error") { count.text == "Messages received: 2" && ShadowToast.getTextOfLatestToast() == "Error: Simulated error from Android" }
        click("Send Hardware Event")
        until("hardware") { count.text == "Messages received: 3" && ShadowToast.getTextOfLatestToast() == "Hardware: verifone - card_inserted" }
        click("Send POS Sale Event")
        until("sale") { monitored("pos.sale.complete") == 1 }
        click("Send System Status")
        until("status") { monitored("system.android.status") == 1 }
        click("Send Batch Messages")
        until("batch") { monitored("test.batch.android") == 5 && ShadowToast.getTextOfLatestToast() == "Batch messages sent" }
        // only log.* and hardware.** subscribers count
        assertEquals("Messages received: 3", count.text.toString())
        assertTrue(monitored("log.error") == 1 && monitored("hardware.verifone.card_inserted") == 1)
        controller.pause().stop().destroy()
    }
}
