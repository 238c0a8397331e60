package net.landevan.pos.jobs

import android.content.Intent
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.TestBackend.POS_ID
import net.landevan.pos.common.Actions
import net.landevan.pos.common.Configuration
import net.landevan.pos.common.Nightly
import net.landevan.pos.common.Tasks
import net.landevan.pos.common.Transmit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Transmit, nightly tasks, uploads, backup/restore and the software update, on the running app. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class])
class BackgroundJobsTest {
    private val h = startedApp()
    private val state get() = h.service.backgroundState
    private val db get() = state.database
    private val sales get() = h.backend.requests().filter { it.startsWith("POST /api/pos/salesimport/$POS_ID") }

    @After
    fun tearDown() = h.stop()

    /** A day's log in the log folder, as the file logger leaves it (its folder is the first app's of the JVM). */
    private fun aLog() = File(h.app.getExternalFilesDir(null), "mando_20260801.log").writeText("I/Test: a log line\n")

    /** Saves receipts while the back-end answers 429, so they stay unsent. */
    private fun unsentReceipts(vararg numbers: Long) {
        h.backend.rateLimit(5, 1000)
        for (n in numbers) h.send(trSave("tr_save", "SALES", n, 250), "info")
        assertTrue(h.until { sales.size == numbers.size })
        assertEquals(numbers.size.toLong(), db.countUntransmitted())
    }

    @Test
    fun reTransmitStopsOn429ThenSendsAndMarks() {
        unsentReceipts(11, 12)
        Transmit(state).reTransmit()
        h.until { sales.size == 3 } // the back-end notes a request after answering it
        assertEquals(listOf(429, 429, 429), sales.map { it.substringAfterLast(' ').toInt() })
        h.backend.rateLimit(0, 0)
        Transmit(state).reTransmit()
        assertEquals(0L, db.countUntransmitted())
        assertEquals(2, h.backend.receipts(POS_ID).size)
    }

    @Test
    fun aSendWhileReTransmitRunsDoesNotDeadlock() {
        unsentReceipts(41, 42)
        h.backend.rateLimit(0, 0)
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        state._client = state._client.newBuilder().addInterceptor { chain ->
            if ("salesimport" in chain.request().url.encodedPath && held.count > 0) { held.countDown(); release.await() }
            chain.proceed(chain.request())
        }.build()
        val transmit = Transmit(state)
        val retransmit = thread { transmit.reTransmit() }
        assertTrue(held.await(10, TimeUnit.SECONDS))  // the first resend is on its way, under the lock
        val send = thread { transmit.transmit(db.getTransaction(41).json!!, 43) }
        Thread.sleep(300)
        release.countDown()
        retransmit.join(10_000)
        send.join(10_000)
        assertFalse(retransmit.isAlive || send.isAlive)
        assertEquals(0L, db.countUntransmitted())
    }

    @Test
    fun nightlyRetransmitsUploadsVacuumsAndRefetches() {
        unsentReceipts(21)
        h.backend.rateLimit(0, 0)
        val prefs = h.app.getSharedPreferences(Configuration.PREFS, 0)
        prefs.edit().putBoolean("no_backup", true).commit()
        aLog()
        Nightly(state).executeNightlyTasks()
        assertEquals(0L, db.countUntransmitted())
        val seen = h.backend.requests()
        assertTrue(seen.toString(), seen.any { it.matches(Regex("POST /backup/raw/$POS_ID/.*\\.log 200")) })
        assertNull(h.backend.backup(POS_ID, "mando_backup.db"))
        assertTrue(seen.contains("GET /api/pos/pricing/$POS_ID 200"))
        prefs.edit().putBoolean("no_backup", false).putBoolean("no_logs", true).commit()
        val before = h.backend.requests().size
        Nightly(state).executeNightlyTasks()
        val second = h.backend.requests().drop(before)
        assertNotNull(h.backend.backup(POS_ID, "mando_backup.db"))
        assertTrue(second.toString(), second.none { it.contains(".log ") })
    }

    @Test
    fun uploadsAndBackupRestoreRoundTrip() {
        Actions(state).uploadDatabase()
        assertTrue(h.backend.backup(POS_ID, "mando_backup.db")!!.toFile().readText(Charsets.ISO_8859_1).startsWith("SQLite format 3"))
        aLog()
        Actions(state).uploadLogs()
        assertTrue(h.backend.requests().any { it.matches(Regex("POST /backup/raw/$POS_ID/.*\\.log 200")) })

        val dir = File(h.app.cacheDir, "bk").apply { mkdirs() }
        Tasks.backupToDir(state, h.app.getExternalFilesDir(null)!!, dir)
        val zip = dir.listFiles()!!.single { it.name.endsWith(".zip") }
        h.send(trSave("tr_save", "SALES", 31, 250), "info")
        assertTrue(h.until { db.countUntransmitted() == 0L })
        Tasks.restoreBackup(state, zip)
        assertEquals(0, db.getCount("SELECT count(*) FROM Receipt"))
        assertEquals(1, db.getCount("SELECT count(*) FROM Parameters"))
    }

    @Test
    fun swUpdateListsVersionsAndHandsTheApkToTheInstaller() {
        h.deviceStorage()
        h.page!!.Send("""{"cmd":"pos_restart","action":"sw_update"}""")
        assertTrue(h.until { ShadowAlertDialog.getLatestAlertDialog() != null })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("20260801.1", shadowOf(dialog).items.single().toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        var intent: Intent? = null
        assertTrue(h.until { shadowOf(h.app).nextStartedActivity?.also { intent = it }?.action == Intent.ACTION_VIEW })
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        assertEquals("net.landevan.pos.provider", intent!!.data!!.authority)
        // in the app's own cache, where no other app can swap it before the install
        val apk = h.app.cacheDir.listFiles()!!.single { it.name.endsWith(".apk") }
        assertTrue(apk.readBytes().contentEquals(File("stubs/backend/data/sw/d1/20260801.1.apk").readBytes()))
    }
}
