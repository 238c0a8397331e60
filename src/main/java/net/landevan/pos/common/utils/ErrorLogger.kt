/*
 * A Timber tree that sends warning-level and higher log entries to the message queue, along with
 * the message, the exception message and the stack trace.
 */
package net.landevan.pos.common.utils

import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

/*****
 * Simple error logger
 */
class ErrorLogger(val appState: IState) : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // 5 is android.util.Log.WARN, so WARN, ERROR and ASSERT entries are published.
        if (priority >= 5) {
            try {
                appState.mq?.publishLog("VIRHE [${message}] ${t?.message} ${t?.stackTrace?.joinToString("\n")}")
            } catch (ignore: Exception) {
            }
        }
    }
}
