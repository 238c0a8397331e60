package net.landevan.pos.runtime

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.TestBackend
import net.landevan.pos.common.Configuration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class SettingsActivityTest {
    private val harness = AppHarness()
    private val prefs get() = harness.app.getSharedPreferences(Configuration.PREFS, 0)

    @After
    fun tearDown() { harness.stop(); freshPeripherals() }

    init { freshPeripherals() }

    private fun settings(): (String) -> Unit {
        harness.startService()
        assertTrue(harness.until { harness.service.started.get() })
        harness.activate()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        harness.until { true }
        val fragment = activity.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        return { key -> fragment.findPreference<Preference>(key)!!.performClick() }
    }

    private fun toast(text: String) = assertTrue(text, harness.until { ShadowToast.getTextOfLatestToast() == text })

    @Test
    fun logsAndDatabaseReachTheBackupServerAndReceiptsAreTransmitted() {
        val click = settings()
        // The file logger is planted once a process (by the first test's service): a log file as it writes.
        java.io.File(harness.app.getExternalFilesDir(null), "mando_test.log").writeText("log line")
        click("sendLogs")
        toast("Lokit lähetetty!")
        assertNotNull(harness.backend.backup(TestBackend.POS_ID, "mando_test.log"))
        click("sendDb")
        toast("Tietokanta lähetetty!")
        assertNotNull(harness.backend.backup(TestBackend.POS_ID, "mando_backup.db"))
        click("transmit")
        toast("Kuitit lähetetty!")
    }

    @Test
    fun switchesStoreTheirStateAndResetRestoresTheDefaults() {
        val click = settings()
        click("no_backup")
        assertTrue(prefs.getBoolean("no_backup", false))
        click("reset_settings")
        assertEquals(false, prefs.getBoolean("no_backup", true))
        assertEquals("https://www.backend.example", prefs.getString("api_url", null))
        click("no_logs")
        assertTrue(prefs.getBoolean("no_logs", false))
    }

    @Test
    fun theScreenQuitsTheApp() {
        harness.startService()
        assertTrue(harness.until { harness.service.started.get() })
        harness.activate()
        val activity = harness.launch()
        assertTrue(harness.until { harness.page != null })
        harness.page!!.Send("""{"cmd":"pos_config","type":"shutdown"}""")
        assertTrue(harness.until { activity.isFinishing })
    }
}
