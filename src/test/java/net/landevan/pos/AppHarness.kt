package net.landevan.pos

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebMessage
import android.webkit.WebView
import java.util.concurrent.CopyOnWriteArrayList
import net.landevan.pos.common.Configuration
import net.landevan.pos.runtime.BackgroundService
import net.landevan.pos.runtime.MainActivity
import net.landevan.pos.runtime.ui.FlowPOSJS
import net.landevan.stubs.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.shadows.ShadowWebView

/**
 * Records what the app posts to the page (WebView.postWebMessage), which Robolectric's WebView drops, and gives
 * the view the frame its layout sets (a device's WebView engine passes setFrame on to View; Robolectric's drops it).
 */
@Implements(WebView::class)
class PageShadowWebView : ShadowWebView() {
    @RealObject private lateinit var view: WebView

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean = Shadow.directlyOn(view, View::class.java, "setFrame",
        ClassParameter.from(Int::class.java, left), ClassParameter.from(Int::class.java, top), ClassParameter.from(Int::class.java, right), ClassParameter.from(Int::class.java, bottom))

    @Implementation
    fun postWebMessage(message: WebMessage, targetOrigin: Uri) {
        posted.add(message.data)
    }

    companion object {
        val posted = CopyOnWriteArrayList<String>()
    }
}

/**
 * Starts the app as a device does, with Robolectric as its host: the back-end stand-in, prefs that
 * point every host at this machine, BackgroundService started and bindable, then MainActivity.
 * Test classes using it run with @Config(shadows = [PageShadowWebView::class]).
 */
class AppHarness(prefs: Map<String, String> = emptyMap()) {
    val app = RuntimeEnvironment.getApplication()
    val backend: BackendServer
    private val data = java.nio.file.Files.createTempDirectory("backend").toFile()
    lateinit var service: BackgroundService
    lateinit var activity: ActivityController<MainActivity>

    init {
        newProcess()
        PageShadowWebView.posted.clear()
        java.io.File("stubs/backend/data").copyRecursively(data)
        backend = BackendServer.start(data.toPath(), 0)
        val edit = app.getSharedPreferences(Configuration.PREFS, 0).edit()
            .putString("api_url", backend.url())
            .putString("backup_url", backend.url() + "/backup")
            .putString("update_url", backend.url())
            .putString("hub2_primary_addr", "127.0.0.1:1")
            .putString("hub2_backup_addr", "127.0.0.1:1")
            .putString("discovery_address", "127.0.0.1")
        prefs.forEach { (k, v) -> edit.putString(k, v) }
        edit.commit()
    }

    /**
     * Sets values in the back-end's sample POS (its "pos" object) by dotted path, e.g. "data.kds_url" to "ws://...",
     * "images.0.type" (an index in an array); null drops the key.
     */
    fun patchPos(values: Map<String, String?>) {
        val file = java.io.File(data, "pos/${TestBackend.POS_ID}/pricing.json")
        val json = com.google.gson.JsonParser.parseString(file.readText()).asJsonObject
        values.forEach { (path, value) ->
            val keys = path.split('.')
            val obj = keys.dropLast(1).fold<String, com.google.gson.JsonElement>(json.getAsJsonObject("pos")) { o, k ->
                if (o.isJsonArray) o.asJsonArray[k.toInt()] else o.asJsonObject[k] }.asJsonObject
            if (value == null) { obj.remove(keys.last()); return@forEach }
            val old = obj.get(keys.last())
            // strings stay strings ("false" in posagent); other values are read as JSON
            obj.add(keys.last(), if (old == null || (old.isJsonPrimitive && old.asJsonPrimitive.isString)) com.google.gson.JsonPrimitive(value)
                else com.google.gson.JsonParser.parseString(value))
        }
        file.writeText(json.toString())
    }

    /** Each start is a new app process: the process-wide PeripheralManager starts empty. */
    private fun newProcess() {
        val pm = net.landevan.pos.common.peripherals.PeripheralManager
        for (name in listOf("isStarted", "isRunning"))
            pm.javaClass.getDeclaredField(name).apply { isAccessible = true }.setBoolean(pm, false)
        for (name in listOf("appState", "customerDisplay", "paymentApi"))
            pm.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(pm, null)
        for (name in listOf("customPeripherals", "printerList")) {
            val v = pm.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(pm)
            if (v is MutableCollection<*>) v.clear() else (v as MutableMap<*, *>).clear()
        }
    }

    /** The service as Android would create it, and its binder for bindService. */
    fun startService(): BackgroundService {
        val controller = Robolectric.buildService(BackgroundService::class.java).create()
        service = controller.get()
        val binder = service.onBind(Intent(app, BackgroundService::class.java))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BackgroundService::class.java), binder)
        controller.startCommand(0, 1)
        return service
    }

    /** As on a device: Downloads inside external storage (Robolectric puts the two apart), all-files access granted. */
    fun deviceStorage(): java.io.File {
        val downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated")
        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode("android:manage_external_storage",
            app.applicationInfo.uid, app.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        return downloads
    }

    /** Makes the host a Commtech C1 whose APOS service (the stand-in) has this serial and tells out each call. */
    fun commtechC1(serial: String?, out: (String) -> Unit) {
        org.robolectric.shadows.ShadowBuild.setModel("C1")
        org.robolectric.shadows.ShadowBuild.setBrand("COMMTECH")
        val apos = "net.valsarel.aposservice"
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent("$apos.IAPosService").setPackage(apos),
            ComponentName(apos, net.valsarel.aposservice.APosServiceStandIn::class.java.name), net.valsarel.aposservice.APosServiceStandIn(serial, out))
    }

    /** Activates the POS with the sample configuration's code, as the start screen does, once the service's database is created. */
    fun activate() {
        TestBackend.awaitDatabase(service.backgroundState)
        net.landevan.pos.common.Configuration.fetchConfiguration(TestBackend.CODE, service.backgroundState)
        service.reconfigure()
    }

    /** Starts the service, activates the POS and launches MainActivity until its page shows, as a configured device starts. */
    fun startActivated(): MainActivity {
        startService()
        org.junit.Assert.assertTrue(until { service.started.get() })
        activate()
        launch()
        org.junit.Assert.assertTrue(until { page != null })
        return activity.get()
    }

    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity.get()
    }

    /** Runs the main looper until the condition holds (the app works on its own threads too). */
    fun until(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    val webView: WebView? get() = activity.get().findViewById(R.id.activity_main_webview)

    /** window.LandeVan as the page sees it. */
    val page: FlowPOSJS? get() = webView?.let { shadowOf(it).getJavascriptInterface("LandeVan") as FlowPOSJS? }

    /** Sends a JSON command as the page does and waits for a reply event named ev. */
    fun send(json: String, ev: String, timeoutMs: Long = 15_000): String? {
        val before = PageShadowWebView.posted.size
        page!!.Send(json)
        var found: String? = null
        until(timeoutMs) {
            found = PageShadowWebView.posted.drop(before).firstOrNull { it.contains("\"ev\":\"$ev\"") }
            found != null
        }
        return found
    }

    fun stop() {
        try { activity.pause().stop().destroy() } catch (e: Exception) {}
        try { service.onDestroy() } catch (e: Exception) {}
        backend.stop()
        data.deleteRecursively()
    }
}
