/*
 * Writes log lines to daily files through a background thread. log stamps each line with time and
 * tag and offers it to a queue capped at 128 entries. When the queue is full, offer drops the line
 * instead of blocking the caller. The writer thread starts after old files are purged. It opens
 * the day's file, appends queued lines and, after 30 s without input, flushes and reopens when the
 * date has changed or no writer is open. Failures are reported to Sentry.
 */
package net.landevan.pos.utils

import io.sentry.core.Sentry

import java.io.File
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

import timber.log.Timber

class FileLoggerTree(private val path: String) : Timber.DebugTree() {
    private var writer: FileWriter? = null
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.ENGLISH)
    private var currentDate: String = ""
    val lines: BlockingQueue<String> = LinkedBlockingQueue<String>(128)

    init {
        dateFormat.timeZone = TimeZone.getDefault()
        // The cutoff is 14 days back: 14 × 86,400,000 ms = 1,209,600,000 ms, which still fits in
        // an Int.
        val delDate = System.currentTimeMillis() - (14 * 86400000); //14pv

        // Poistetaan vanhat lokit
        val logdir = File(path)
        logdir.mkdirs()
        // Deletes only files with a .log, .log.1–.log.3 or .lck suffix whose modification time is
        // before the cutoff. listFiles returns null for an unreadable directory, and then nothing
        // is purged.
        logdir.listFiles()?.filter {
            try {
                it.name.endsWith(".log") || it.name.endsWith(".log.1") || it.name.endsWith(
                    ".log.2"
                ) || it.name.endsWith(".log.3") || it.name.endsWith(".lck")
            } catch (e: IOException) {
                false
            }
        }?.filter {
            try {
                it.isFile && it.lastModified() < delDate
            } catch (e: IOException) {
                false
            }
        }?.forEach {
            try {
                it.delete()
            } catch (e: IOException) {

            }
        }

        thread(name = "mando-LogWriter") {
            writerThread()
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        try {
            val t2 = System.currentTimeMillis()
            // SimpleDateFormat is not thread-safe and log is called from any thread, hence the
            // lock. openLog takes the same lock.
            val stamp = synchronized(dateFormat) { dateFormat.format(Date(t2)) }
            lines.offer("$stamp | $tag | $message")
        } catch (e: Exception) {
            Sentry.captureException(e, "logger error")
        }
    }

    /**
     * Returns a snapshot of lines still waiting in the queue, not what has already reached the
     * file.
     */
    fun get(): List<String> {
        return lines.toList()
    }

    /**
     * Closes any current writer after appending a closing marker, then opens today's file in
     * append mode. currentDate is updated even if every open fails.
     */
    fun openLog() {
        try {
            if (writer != null) {
                val t = System.currentTimeMillis()
                val stamp = synchronized(dateFormat) { dateFormat.format(Date(t)) }
                writer?.append("$stamp | ** CLOSING LOG **\n")
                writer?.flush()
                writer?.close()
            }
        } catch (e: Exception) {
            Sentry.captureException(e, "cannot close writer")
        } finally {
            writer = null
        }
        currentDate = getDateString()
        var fileName =
            "mando_$currentDate.log"
        // Tries the plain name first, then <date>.0.log through <date>.8.log, ten attempts in all.
        // If all fail, writer stays null and the thread retries after its next 30 s idle poll.
        // Until then, writeLog drops lines silently.
        for (i in 0..9) {
            try {
                val logFile = File(path, fileName)
                writer = FileWriter(logFile, true)
                return
            } catch (e: Exception) {
                Sentry.captureException(e, "cannot open log file $fileName")
                val base = fileName.substring(0, fileName.indexOf('.'))
                fileName = "$base.$i.log"
            }
        }
    }

    private fun getDateString(): String {
        // Uses the default time zone. A change in this string is what triggers rotation to a new
        // file.
        return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
    }

    private fun writerThread() {
        openLog()
        while (true) {
            try {
                do {
                    // The flush and the date check run only after 30 s with nothing to write, so a
                    // steadily busy log rotates late.
                    val line = lines.poll(30, TimeUnit.SECONDS)
                    if (line != null) {
                        writeLog(line)
                        continue
                    }
                    writer?.flush()
                    // tarkistetaan aukiolevan tiedoston paivanumero
                    if (currentDate != getDateString()) {
                        openLog()
                    }
                    if (writer == null) {
                        openLog()
                    }
                } while (true)
            } catch (e: Exception) {
                // Any Exception, including an interrupt during poll, restarts the inner loop, so
                // the writer thread keeps running.
                Sentry.captureException(e, "error in logwrite")
            }
        }
    }

    private fun writeLog(line: String) {
        try {
            writer?.append("$line\n")
        } catch (e: Exception) {
            // The failed line is lost, and the file is reopened for the lines that follow.
            Sentry.captureException(e, "Error while logging into file")
            openLog()
        }
    }

}
