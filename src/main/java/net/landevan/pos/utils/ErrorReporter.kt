/*
 * Logs the description as an error, then shows it to the user as an "error" message.
 */
package net.landevan.pos.utils

import net.landevan.pos.IState

import timber.log.Timber

object ErrorReporter {
    fun ReportError(appState: IState, description: String) {
        Timber.e("Error reported: %s", description)
        appState.posMessage("error", "Virhetilanne", description)
    }
}
