/*
 * Bridges the Go library to the app. initialize stores the app state, sets the Go runtime's
 * Android context and starts the library with this object as its callback receiver, so appState
 * must be set before startup.
 */
package net.landevan.pos.runtime

import android.content.Context
import alsaria.Alsaria
import alsaria.Callbacks
import go.Seq
import net.landevan.pos.common.interfaces.IState
import timber.log.Timber

object GoCallbacks : Callbacks {

    lateinit var appState: IState

    fun initialize(ctx: Context, appState: IState) {
        GoCallbacks.appState = appState
        Seq.setContext(ctx)
        Alsaria.startup(this)
    }

    /**
     * Newlines are removed so each Go message logs on one line; level is ignored and every message
     * is logged at info.
     */
    override fun log(level: Long, msg: String) {
        val clean = msg.replace("\n", "")
        Timber.i("[GO] $clean")
    }

    override fun posGetInfo() {
        Timber.w("posGetInfo not implemented")
    }

    /**
     * Null arguments fall back to defaults, and status is reported after every message.
     */
    override fun posMessage(type: String?, title: String?, message: String?) {
        appState.posMessage(type ?: "info", title ?: "Maksupääte", message ?: "??")
        appState.reportStatus()
    }

    override fun posResponse(response: String?) {
        Timber.w("posResponse not implemented")
    }

    override fun test() {
        Timber.w("test not implemented")
    }
}
