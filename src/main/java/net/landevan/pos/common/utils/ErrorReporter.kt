/*
 * Logs the description as a Timber error, then shows it to the user through appState.posMessage
 * with the type "error".
 */
package net.landevan.pos.common.utils

import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

object ErrorReporter {
    fun ReportError(appState: IState, description: String) {
        Timber.e("Error reported: %s", description)
        appState.posMessage("error", "Virhetilanne", description)
    }
}
