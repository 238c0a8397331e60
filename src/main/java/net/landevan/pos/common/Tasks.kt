package net.landevan.pos.common

import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.platform.Zip

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object Tasks {
    // Non-empty files of the log directory
    private fun logFiles(dir: File): Array<File> {
        val filter = Regex(".*\\.log.*")
        // Leaves out zero-length files and what is not a log (the database backup lies here too).
        return dir.listFiles {file -> file.length() > 0 && filter.matches(file.name)}
    }

    /**
     * Zips a fresh database backup together with the non-empty log files into a timestamped
     * archive inside destinationDir.
     */
    fun backupToDir(state: IState, files: File, destinationDir: File) {
        val dbf = state.database.backup()
        val backupFile = File(destinationDir, "mandobackup_" + SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date()) + ".zip")
        val zipped = mutableListOf<File>(File(dbf))
        zipped.addAll(logFiles(files))
        Zip.zip(backupFile, zipped)
    }
    fun restoreBackup(state: IState, backupFile: File) {
        state.database.restore(backupFile)
    }
}
