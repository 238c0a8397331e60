package net.landevan.pos.common.interfaces;

import android.content.Context;

import kotlin.Pair;

import net.landevan.pos.common.data.IPosResponder;
import net.landevan.pos.common.data.PosEvent;
import net.landevan.pos.interfaces.IPosNetwork;
import net.landevan.pos.messagebus.MessageBus;
import net.landevan.pos.runtime.IMq;

import okhttp3.OkHttpClient;

/**
 * Most getters return nullable values, so callers must null-check the context, database, settings
 * and services before use.
 * Declared in Java so that callers may use both getX() and property syntax.
 */
public interface IState {
    void openCashDrawer();
    IMq getMq();
    void posGetInfo();
    void posJson(PosEvent cmd);
    IPosNetwork getPosNetwork();
    IPosServer getPosServer();
    boolean posMessage(String type, String title, String msg);
    Context getContext();
    IPosServices getPosServices();
    IPosResponder _getPosResponder();
    byte[] posScreenshot(String destination);
    void setLocation(double latitude, double longitude);
    /**
     * Returns a Kotlin Pair in the same latitude, longitude order that setLocation takes, or null.
     */
    Pair<Double, Double> getLocation();
    String getAppId();
    int getBuildCode();
    String getFlavor();
    String getSerialNumber();
    String getExternalStorageDirectory();
    IPosActivity getActivity();
    void restartApp();
    void quitApp();
    void reloadWebView();
    void destroyWebView();
    void reportStatus();
    ISettings getSettings();
    void reconfigure();
    OkHttpClient getHttpClient();
    void deviceShutdown();
    void deviceRestart();
    IPosDatabase getDatabase();
    void setDatabase(IPosDatabase posDatabase);
    MessageBus getMessageBus();
    void setMaster(String newMaster);
    String getMaster();
    void configure(String scenario);
    boolean getTablesOffline();
    void setTablesOffline(boolean offline);
}
