package net.landevan.pos.runtime

import android.app.AlarmManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.widget.TableLayout
import android.widget.TextView
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.R
import net.landevan.pos.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class StartScreenTest {
    private val harness = AppHarness()

    @After
    fun tearDown() = harness.stop()

    /** A fresh install shows the start screen; returns the activity once it is up. */
    private fun freshStart(): MainActivity {
        harness.startService()
        assertTrue(harness.until { harness.service.started.get() })
        val activity = harness.launch()
        assertTrue(harness.until { activity.findViewById<TextView>(R.id.activationCode) != null })
        while (shadowOf(activity).nextStartedActivity != null) { }
        return activity
    }

    private fun type(activity: MainActivity, code: String) = code.forEach {
        activity.findViewById<android.view.View>(activity.resources.getIdentifier("btnNumpad$it", "id", activity.packageName)).performClick()
    }

    @Test
    fun theValidCodeActivatesAndRestartsTheApp() {
        val activity = freshStart()
        assertEquals("_ _ _ _ _ _", activity.findViewById<TextView>(R.id.activationCode).text)
        type(activity, TestBackend.CODE)
        assertTrue(harness.until { activity.isFinishing })
        assertEquals(TestBackend.POS_ID, harness.service.backgroundState.settings.posId)
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        alarms.fireAlarm(alarm)
        harness.until { true }
        assertEquals(MainActivity::class.java.name, shadowOf(harness.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongCodeShowsAnError() {
        val activity = freshStart()
        type(activity, "000000")
        assertTrue(harness.until { ShadowToast.getTextOfLatestToast()?.contains("Kassaa ei löydy") == true })
        assertTrue(!activity.isFinishing && harness.service.backgroundState.settings.posId == null)
    }

    @Test
    fun theButtonsTestTheNetworkFillTheTableAndOpenTheOtherApps() {
        val activity = freshStart()
        activity.findViewById<android.view.View>(R.id.test_network).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Verkkoyhteys toimii"))
        val table = activity.findViewById<TableLayout>(R.id.table)
        val rows = table.childCount
        activity.findViewById<android.view.View>(R.id.update).performClick()
        assertEquals(rows, table.childCount)
        assertTrue(rows > 40)

        val tv = "com.teamviewer.quicksupport.market"
        val ri = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = tv; name = "$tv.Main" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(tv), ri)
        activity.findViewById<android.view.View>(R.id.teamviewer).performClick()
        assertEquals(tv, shadowOf(activity).nextStartedActivity.component!!.packageName)
        activity.findViewById<android.view.View>(R.id.network_settings).performClick()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
