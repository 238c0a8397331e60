package net.landevan.pos

import net.landevan.pos.platform.Zip

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object Tasks {
    // Non-empty files of the log directory
    private fun logFiles(dir: File): Array<File> {
        val filter = Regex("/.*.log.*/")
        // Leaves out zero-length files. The regex above is not applied.
        return dir.listFiles {file -> file.length() > 0}
    }

    /**
     * Zips a fresh database backup together with the non-empty log files into a timestamped
     * archive inside to.
     */
    fun backupToDir(state: IState, logdir: File, to: File) {
        val dbf = state.database.backup()
        val backupFile = File(to, "mandobackup_" + SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(Date()) + ".zip")
        val files = mutableListOf<File>(File(dbf))
        files.addAll(logFiles(logdir))
        Zip.zip(backupFile, files)
    }
    fun restoreBackup(state: IState, backupFile: File) {
        state.database.restore(backupFile)
    }
}
