package net.landevan.pos.common.utils

import android.util.Log
import timber.log.Timber
import java.util.ArrayDeque

/**
 * A Timber tree that keeps the newest log lines in memory.
 */
object LogBuffer : Timber.Tree() {
    private const val MAX_LINES = 1000
    private val buffer = ArrayDeque<String>()

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val level = when (priority) {
            Log.ERROR -> "E"; Log.WARN -> "W"; Log.INFO -> "I"; Log.DEBUG -> "D"; else -> "V"
        }
        synchronized(buffer) {
            buffer.addLast("$level ${tag ?: ""} $message")
            if (buffer.size > MAX_LINES) buffer.removeFirst()
        }
    }
}
