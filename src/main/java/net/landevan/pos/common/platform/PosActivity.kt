/*
 * Abstract base activity that joins AppCompatActivity to IPosActivity. It leaves startup,
 * fullscreen, restart, quit, ready state, the write-settings launcher and custom assets to
 * subclasses. reloadUi does nothing unless it is overridden.
 */
package net.landevan.pos.common.platform

import android.content.Intent
import android.content.res.AssetManager

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import net.landevan.pos.common.interfaces.IPosActivity

abstract class PosActivity : AppCompatActivity(), IPosActivity  {
    abstract override fun startPos();
    abstract override fun setFullscreen();
    abstract override fun restartApp();
    abstract override fun quitApp();
    abstract override fun setReady();

    abstract fun getWriteSettingsLauncher(): ActivityResultLauncher<Intent>

    abstract override fun getCustomAssets(): AssetManager?

    open fun reloadUi() {};
}
