/*
 * Groups maintenance commands that run against the shared IState. They upload log files and a
 * database backup through FileSender, send reload events to the web UI, ask for a paper-cut
 * confirmation, and delete old logs and backups. Each command that uses mq reports its outcome
 * there as a log message; when mq is null, that report is skipped.
 */
package net.landevan.pos.common

import android.app.Activity
import java.io.File
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.common.data.PosEventName
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.DialogBuilder
import timber.log.Timber

class Actions(private val appState: IState)
{
    fun uploadLogs() {
        // Upload logfiles
        try {
            // One FileSender is reused for every log. A failure on a single file is caught inside
            // the loop so the remaining files are still sent, and only a failure to list the
            // directory reaches the outer catch.
            var transmitObj = FileSender(appState)
            for (logfile in appState.context.getExternalFilesDir(null)!!.listFiles()) {
                try {
                    if (logfile.name.endsWith(".log")) {
                        // Files are posted under the pos id, or under "unknown" when none is set.
                        // The Boolean result is not checked, so the message below is published
                        // whatever each upload returned.
                        transmitObj.transmitFileToBackup(appState.settings.posId ?: "unknown", logfile)
                    }
                } catch (ex: Exception) {
                    Timber.e(ex, "failed to upload log file $logfile")
                }
            }
            appState.mq?.publishLog("LOKIT LÄHETETTY")
        } catch (ex: Exception) {
            Timber.e(ex, "failed to upload logs")
            appState.mq?.publishLog("VIRHE LOKIEN LÄHETYKSESSÄ")
        }
    }

    fun uploadDatabase() {
        try {
            Timber.d("uploadDatabase()")
            // backup() yields a path string, which is wrapped in File for upload.
            val backupFile = appState.database.backup()
            val transmitObj = FileSender(appState)
            transmitObj.transmitFileToBackup(appState.settings.posId ?: "unknown", File(backupFile))
            appState.mq?.publishLog("TIETOKANTA LÄHETETTY")
        } catch (ex: Exception) {
            Timber.e(ex, "failed to upload database")
            appState.mq?.publishLog("VIRHE TIETOKANNAN LÄHETYKSESSÄ")
        }
    }


    fun reloadGui() {
        appState.posJson(PosEvent(PosEventName.reload))
        appState.mq?.publishLog("NÄYTTÖ VIRKISTETTY")
    }

    fun liveUpdate() {
        appState.posJson(PosEvent(PosEventName.liveupdate))
        appState.mq?.publishLog("LIVEUPDATE")
    }

    fun requestReload() {
        appState.posJson(PosEvent(PosEventName.request_reload))
        appState.mq?.publishLog("VIRKISTYS PYYDETTY")
    }

    @Throws(InterruptedException::class)
    fun cutPaperDialog(): Boolean {
        var res = true
        // Only the "NETS" kitchen printer type shows the dialog, and it needs a non-null activity;
        // every other type returns true without asking.
        if (appState.settings.kitchenPrinterType == "NETS") {
            res = DialogBuilder.CutPaperDialog(appState.activity!! as Activity)
        }
        return res
    }

    /**
     * Deletes log files and database backups in path: in an emergency (disk full) all but today's
     * log, otherwise those older than two weeks. Returns the bytes freed.
     */
    fun reclaimDiskSpace(path: String, emergency: Boolean): Long {
        // In emergency mode, any file whose name contains today's date in yyyyMMdd form is kept
        // whatever its age, and everything else that matches is deleted.
        val today = java.text.SimpleDateFormat("yyyyMMdd").format(java.util.Date())
        // The cutoff is 14 × 24 × 3600 × 1000 = 1,209,600,000 ms before now; the L suffix keeps
        // the product in Long arithmetic.
        val oldest = System.currentTimeMillis() - 14L * 24 * 3600 * 1000
        var freed = 0L
        File(path).listFiles()?.forEach {
            val old = if (emergency) !it.name.contains(today) else it.lastModified() < oldest
            // Only plain files ending in .log or starting with mando_backup are candidates, so
            // directories and other files are never touched.
            if (it.isFile && old && (it.name.endsWith(".log") || it.name.startsWith("mando_backup"))) {
                // The size is read before deleting and added only when delete() succeeds. A
                // missing directory makes listFiles() null, so the method returns 0.
                val size = it.length()
                if (it.delete()) freed += size
            }
        }
        if (freed > 0) Timber.i("reclaimDiskSpace: freed $freed bytes in $path")
        return freed
    }
}
