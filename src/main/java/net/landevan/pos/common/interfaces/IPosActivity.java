package net.landevan.pos.common.interfaces;

import android.content.res.AssetManager;

public interface IPosActivity {
    void startPos();
    void setReady();
    void setFullscreen();
    void quitApp();
    void restartApp();
    /**
     * May return null, so callers must check before opening assets.
     */
    AssetManager getCustomAssets();
    void runOnUiThread(Runnable action);
}
