/*
 * A Timber tree that writes log lines to a dated file under path, using a background thread. log
 * only formats a line and offers it to a bounded queue. The writer thread drains the queue,
 * switches files when the date changes or no writer is open, and on a full disk clears pending
 * lines, reclaims space through Actions and reopens the log. Construction first deletes matching
 * log files older than 14 days, then starts the thread. diskFull is shared between the write path
 * and the loop, and it decides whether the loop writes or reclaims.
 */
package net.landevan.pos.common.utils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import net.landevan.pos.common.Actions
import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

/***
 * Logger that writes to file
 */
class FileLoggerTree(private val path: String, private val appState: IState) : Timber.DebugTree() {
    /**
     * Set when a write or open fails with "No space left". While it is set, the writer loop
     * reclaims space instead of taking lines.
     */
    @Volatile
    private var diskFull = false
    private var writer: FileWriter? = null
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.ENGLISH)
    private var currentDate: String = ""
    val lines: BlockingQueue<String>

    init {
        // The queue holds at most 128 pending lines. get returns only lines that have not yet been
        // written.
        lines = LinkedBlockingQueue(128)
        dateFormat.timeZone = TimeZone.getDefault()

        // 14 days in milliseconds, which is 1,209,600,000. Older files that match are deleted.
        val cutoff = System.currentTimeMillis() - (14L * 24 * 3600 * 1000)
        val dir = File(path)
        dir.mkdirs()
        dir.listFiles()
            ?.filter {
                try {
                    it.name.endsWith(".log") || it.name.endsWith(".log.1") ||
                        it.name.endsWith(".log.2") || it.name.endsWith(".log.3") ||
                        it.name.endsWith(".lck")
                } catch (e: IOException) { false }
            }
            ?.filter {
                try {
                    it.isFile && it.lastModified() < cutoff
                } catch (e: IOException) { false }
            }
            ?.forEach {
                try {
                    it.delete()
                } catch (e: IOException) { }
            }

        // Starts a non-daemon thread immediately, and it loops for as long as the process runs.
        thread(name = "mando-LogWriter") {
            writerThread()
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        try {
            val now = System.currentTimeMillis()
            // dateFormat is shared between logging threads and the writer thread, and
            // SimpleDateFormat is not thread-safe, so access to it is synchronized.
            val line = "${synchronized(dateFormat) { dateFormat.format(Date(now)) }} | $tag | $message"
            lines.offer(line) // Non-blocking: drops line if queue is full
        } catch (e: Exception) {
            // Log-tapahtuman aikana ei saa heittää, sillä se voisi kaataa
            // kutsuvan koodin.
        }
    }

    fun get(): List<String> {
        return lines.toList()
    }

    fun openLog() {
        try {
            // A closing marker is written and flushed before the old file is closed, so a switch
            // of files is visible in the old file.
            if (writer != null) {
                val now = System.currentTimeMillis()
                writer?.append("${synchronized(dateFormat) { dateFormat.format(Date(now)) }} | ** CLOSING LOG **\n")
                writer?.flush()
                writer?.close()
            }
        } catch (ignore: Exception) {
        } finally {
            writer = null
        }

        val logDir = File(path)
        if (!logDir.exists()) {
            logDir.mkdirs()
        }

        // Stored so that writerThread can detect when the date rolls over.
        currentDate = getDateString()
        var fileName = "mando_${currentDate}.log"

        // Try up to 10 alternative names
        for (i in 0 until 10) {
            try {
                val logFile = File(path, fileName)
                writer = FileWriter(logFile, true)
                return
            } catch (e: IOException) {
                if (isDiskFull(e)) {
                    diskFull = true
                    writer = null
                    return
                }
                Timber.e(e, "cannot open log file $fileName")
                // The loop stops with writer still null. writerThread tries again at its next idle
                // timeout, where it checks writer == null.
                if (e is FileNotFoundException) {
                    return
                }
                fileName = "${fileName.substring(0, fileName.indexOf('.', 0))}.$i.log"
            } catch (e: Exception) {
                Timber.e(e, "cannot open log file $fileName")
                fileName = "${fileName.substring(0, fileName.indexOf('.', 0))}.$i.log"
            }
        }
    }

    private fun getDateString(): String {
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val date = Date()
        return formatter.format(date)
    }

    private fun writerThread() {
        openLog()
        while (true) {
            try {
                if (diskFull) {
                    reclaimDiskSpace()
                    if (writer == null) {
                        // If reopening failed, the loop waits a minute before trying to reclaim
                        // again, instead of spinning.
                        Thread.sleep(60_000)
                    }
                    continue
                }

                // The 30-second timeout is the only path to flushing and to changing date. A new
                // day's file is opened only after a quiet period with no lines.
                val line = lines.poll(30, TimeUnit.SECONDS)
                if (line != null) {
                    // When writer is null, the append does nothing and the line is lost.
                    writeLog(line)
                } else {
                    writer?.flush()
                    if (currentDate != getDateString() || writer == null) {
                        openLog()
                    }
                }
            } catch (ignore: Exception) {
            }
        }
    }

    private fun writeLog(line: String) {
        try {
            writer?.append("$line\n")
        } catch (ie: IOException) {
            if (isDiskFull(ie)) {
                diskFull = true
                try { writer?.close() } catch (ignore: Exception) {}
                writer = null
            } else {
                // A write error that is not disk-full reopens the log. The line that failed is not
                // written again.
                openLog()
            }
        } catch (e: Exception) {
            openLog()
        }
    }

    private fun isDiskFull(e: IOException): Boolean {
        var cause: Throwable? = e
        while (cause != null) {
            val msg = cause.message
            // The whole cause chain is searched, because the disk-full message may sit on a nested
            // exception.
            if (msg != null && msg.contains("No space left")) return true
            cause = cause.cause
        }
        return false
    }

    private fun reclaimDiskSpace() {
        try {
            try { writer?.close() } catch (ignore: Exception) {}
            writer = null
            // Lines still pending are discarded, because they cannot be written while the disk is
            // full.
            lines.clear()
            val freed = Actions(appState).reclaimDiskSpace(path, true)
            try {
                // freed is divided by 1024 for the KB figure in the published message.
                appState.mq?.publishLog(
                    "LEVY T\u00c4YNN\u00c4 - vapautettu ${freed / 1024} KB " +
                        "(lokit ja tietokantavarmuuskopiot poistettu)"
                )
            } catch (ignore: Exception) {}
        } finally {
            // The flag is cleared even if reclaiming throws, so the loop goes back to normal
            // writing after the reopen below.
            diskFull = false
        }
        openLog()
    }
}
