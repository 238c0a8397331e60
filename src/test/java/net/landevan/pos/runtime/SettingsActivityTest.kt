package net.landevan.pos.runtime

import android.app.AlertDialog
import android.os.Environment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class SettingsActivityTest {
    private val harness = AppHarness()
    private val prefs get() = harness.app.getSharedPreferences(Configuration.PREFS, 0)

    @After
    fun tearDown() = harness.stop()

    private var screen: ActivityController<SettingsActivity>? = null

    private fun settings(): (String) -> Unit {
        harness.startService()
        assertTrue(harness.until { harness.service.started.get() })
        harness.activate()
        screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = screen!!.get()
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
        // the user leaves the screen while the logs are still being sent: the toast still shows
        click("sendLogs")
        screen!!.pause().stop().destroy()
        toast("Lokit lähetetty!")
    }

    @Test
    fun backupToAFolderAndRestoreFromIt() {
        val click = settings()
        val db = harness.service.backgroundState.database
        // as on a device: Downloads, and the app's folder on external storage (which the backup takes its logs from)
        val downloads = harness.deviceStorage()
        java.io.File(Environment.getExternalStorageDirectory(), "Android/data/${harness.app.packageName}").mkdirs()
        click("backupButton")                      // the folder chooser opens on Downloads: OK backs up there
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("Valmis!")
        val zip = downloads.listFiles()!!.single { it.name.endsWith(".zip") }
        db.storeTable("2026-08-01T10:00:00.000Z", 0, "5", "c1", "", "open", "{}")
        click("restoreButton")                     // the file chooser: a tap on the backup restores it
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(chooser).clickOnItem(shadowOf(chooser).items.indexOfFirst { it == zip.name })
        toast("Varmuuskopion palautus valmis!")
        assertTrue(db.allTables.isEmpty())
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
        val activity = harness.startActivated()
        harness.page!!.Send("""{"cmd":"pos_config","type":"shutdown"}""")
        assertTrue(harness.until { activity.isFinishing })
    }
}
