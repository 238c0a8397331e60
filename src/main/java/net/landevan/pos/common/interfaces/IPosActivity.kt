package net.landevan.pos.common.interfaces

import android.content.res.AssetManager

interface IPosActivity {
    fun startPos()
    fun setReady()
    fun setFullscreen()
    fun quitApp()
    fun restartApp()
    /**
     * May return null, so callers must check before opening assets.
     */
    fun getCustomAssets(): AssetManager?
    fun runOnUiThread(action: Runnable?)
}
