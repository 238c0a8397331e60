package net.landevan.pos.common.interfaces

import android.content.Context

import kotlin.Pair

import net.landevan.pos.common.data.IPosResponder
import net.landevan.pos.common.data.PosEvent
import net.landevan.pos.interfaces.IPosNetwork
import net.landevan.pos.messagebus.MessageBus
import net.landevan.pos.runtime.IMq

import okhttp3.OkHttpClient

/**
 * Most getters return nullable values, so callers must null-check the context, database, settings
 * and services before use.
 */
interface IState {
    fun openCashDrawer()
    fun getMq(): IMq?
    fun posGetInfo()
    fun posJson(cmd: PosEvent?)
    fun getPosNetwork(): IPosNetwork?
    fun getPosServer(): IPosServer?
    fun posMessage(type: String?, title: String?, msg: String?): Boolean
    fun getContext(): Context?
    fun getPosServices(): IPosServices?
    fun _getPosResponder(): IPosResponder?
    fun posScreenshot(destination: String?): ByteArray?
    fun setLocation(latitude: Double, longitude: Double)
    /**
     * Returns a Kotlin Pair in the same latitude, longitude order that setLocation takes, or null.
     */
    fun getLocation(): Pair<Double, Double>?
    fun getAppId(): String?
    fun getBuildCode(): Int
    fun getFlavor(): String?
    fun getSerialNumber(): String?
    fun getExternalStorageDirectory(): String?
    fun getActivity(): IPosActivity?
    fun restartApp()
    fun quitApp()
    fun reloadWebView()
    fun destroyWebView()
    fun reportStatus()
    fun getSettings(): ISettings?
    fun reconfigure()
    fun getHttpClient(): OkHttpClient?
    fun deviceShutdown()
    fun deviceRestart()
    fun getDatabase(): IPosDatabase?
    fun setDatabase(posDatabase: IPosDatabase?)
    fun getMessageBus(): MessageBus?
    fun setMaster(newMaster: String?)
    fun getMaster(): String?
    fun configure(scenario: String?)
    fun getTablesOffline(): Boolean
    fun setTablesOffline(offline: Boolean)
}
