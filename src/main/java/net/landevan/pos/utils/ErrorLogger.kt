/*
 * Forwards only WARN and higher (priority 5 and up) to the message queue, with the message and
 * stack trace. Publishing failures are ignored.
 */
package net.landevan.pos.utils

import net.landevan.pos.IState

import timber.log.Timber

class ErrorLogger(val appState: IState) : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority >= 5) {
            try {
                appState.getMq()?.publishLog("VIRHE [$message] ${t?.message} ${t?.stackTrace?.joinToString("\n")}")
            } catch (e: Exception) {

            }

        }
    }
}
