@file:JvmName("Start")

package net.landevan.pos.start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import net.landevan.pos.AppHarness
import net.landevan.pos.PageShadowWebView
import net.landevan.pos.common.peripherals.DevicePrinters
import net.landevan.pos.common.peripherals.UsbCardReaders
import net.landevan.pos.messagebus.MessageBus
import net.landevan.pos.messagebus.service.POSMessageBusService
import net.landevan.pos.stubs.printer.NetworkPrinter
import net.landevan.pos.runtime.MainActivity
import net.landevan.pos.runtime.SettingsActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The README's start command: runs the app with Robolectric as its host (see README "Start").
 * Argument `activated`: the POS is activated before MainActivity starts (a configured device).
 */
fun main(args: Array<String>) {
    // Real pixels need Robolectric's native graphics, which it ships for Linux x86_64.
    if (System.getProperty("os.arch") in listOf("amd64", "x86_64"))
        System.setProperty("robolectric.graphicsMode", System.getProperty("robolectric.graphicsMode", "NATIVE"))
    System.setProperty("start.args", args.joinToString(" "))
    val result = JUnitCore.runClasses(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** The Robolectric session of the start command (no test: surefire does not pick it). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageShadowWebView::class], qualifiers = "w1280dp-h800dp")
class StartSession {
    @Test
    fun run() = Host(System.getProperty("start.args", "").split(" ")).run()
}

/** Does the host's part: shows the screen, passes input lines to the app, prints what comes back. */
class Host(private val args: List<String>) {
    // Arguments pref:KEY=VALUE set the app's prefs, e.g. pref:hub2_primary_addr=127.0.0.1:50051 for the hub stand-in.
    private val h = AppHarness(args.filter { it.startsWith("pref:") }.associate { it.removePrefix("pref:").substringBefore('=') to it.substringAfter('=') })
    private var screen: ActivityController<out Activity>? = null
    private var pages = 0
    private var toasts = 0
    private var dialog: Dialog? = null
    private var pngs = 0
    private var lastScreen = ""
    private var bus: POSMessageBusService? = null
    private lateinit var messages: MessageBus
    private var txn = ""
    private val out = StringBuilder()
    // Arguments usb:acs / usb:arduino attach a USB card reader (a fake device) that the stdin command `card <id>` shows a card.
    private val readers = args.mapNotNull {
        when (it) { "usb:acs" -> UsbCardReaders.attachAcs(h.app); "usb:arduino" -> UsbCardReaders.attachArduino(h.app); else -> null }
    }

    init {
        // Arguments printer:device / printer:sunmi / printer:bt / printer:usb attach a printer that prints what it is sent.
        val job = { kind: String -> { bytes: ByteArray -> println("PRINTER $kind <- " + NetworkPrinter.show(bytes)) } }
        if ("printer:device" in args) DevicePrinters.printerService(h.app, job("device"))
        if ("printer:sunmi" in args) DevicePrinters.sunmi(h.app, job("sunmi"))
        if ("printer:bt" in args) DevicePrinters.bluetooth { address, bytes -> job("bt $address")(bytes) }
        if ("printer:usb" in args) DevicePrinters.usb(h.app, job("usb"))
        // Argument device:c1[=SERIAL] makes the host a Commtech C1 with its APOS service (the stand-in), which prints each call.
        args.firstOrNull { it.startsWith("device:c1") }?.let { h.commtechC1(it.substringAfter('=', "").ifEmpty { null }) { println("APOS $it") } }
        h.deviceStorage()   // the settings' backup and restore, the update's APK for the installer
    }

    fun run() {
        // Arguments pos:PATH=VALUE set the sample POS's configuration, e.g. pos:postype.data.posagent.EFTMode=VerifoneTcp.
        h.patchPos(args.filter { it.startsWith("pos:") }.associate { it.removePrefix("pos:").substringBefore('=') to it.substringAfter('=') })
        // Argument display2 attaches a second screen (an HDMI display) on which a WEB customer display shows its page.
        if ("display2" in args) org.robolectric.shadows.ShadowDisplayManager.addDisplay("w800dp-h480dp", android.view.Display.TYPE_EXTERNAL)
        // Frames come as the host's clock advances (16 ms a tick), as a display does: a frame held
        // back (the splash until the page is ready) then waits for the next tick instead of spinning.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
        h.startService()
        h.until { h.service.started.get() }
        if ("activated" in args) h.activate()
        launchMain()
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { lines.put(it) }
            lines.put("\u0000")
        }
        while (true) {
            settle()
            show()
            var line: String? = null
            h.until(Long.MAX_VALUE / 2) { events(); line = lines.poll(); line != null }
            if (line == "\u0000") break
            println("> $line")
            command(line!!.trim())
        }
        h.stop()
    }

    private fun command(line: String) {
        val words = line.split(Regex("\\s+"))
        when {
            line.startsWith("{") -> h.page?.Send(line) ?: println("no page (window.LandeVan) on this screen")
            words[0] == "tap" -> Regex("\"([^\"]*)\"|\\S+").findAll(line.drop(3)).forEach { tap(it.groupValues[1].ifEmpty { it.value }); h.until(200) { events(); false } }
            words[0] == "card" && words.size > 1 -> readers.forEach { it.card(words[1]) }
            words[0] == "settings" -> screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
            words[0] == "back" -> screen?.get()?.finish()
            words[0] == "screen" -> {}
            words[0] == "start" && words.size > 1 -> start(words[1])
            words[0] == "bus" -> bus(words)
            line.isNotEmpty() -> println("? JSON line, tap <id>|\"<text>\"..., card <id>, settings, start <class>, bus ..., back, screen")
        }
    }

    /** Clicks the view with this id name, or on the settings screen the preference with this key. */
    private fun tap(name: String) {
        val a = screen?.get() ?: return println("no screen")
        val id = a.resources.getIdentifier(name, "id", a.packageName)
        val view = if (id != 0) a.findViewById<View>(id) else null
        val pref = ((a as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is PreferenceFragmentCompat } as PreferenceFragmentCompat?)?.findPreference<androidx.preference.Preference>(name)
        when {
            view != null -> view.performClick()
            pref != null -> pref.performClick()
            !tapText(a, name) -> println("no view, preference or text '$name' on this screen")
        }
    }

    /** Clicks the button or list item with this text in the dialog that shows, else a view with this text on the screen. */
    private fun tapText(a: Activity, text: String): Boolean {
        for (root in listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, a.window.decorView)) {
            val v = find(root) { it is TextView && it.isShown && it.text.toString() == text } ?: continue
            val list = v.parent as? AdapterView<*> ?: return v.performClick()
            val i = list.getPositionForView(v)
            return list.performItemClick(v, i, list.getItemIdAtPosition(i))
        }
        return false
    }

    private fun find(v: View, p: (View) -> Boolean): View? =
        if (p(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), p) } }

    /** Stdin `start <class>`: starts an activity of the app's manifest by its class name, as the activity manager does. */
    private fun start(name: String) {
        val intent = Intent().setClassName(h.app, name)
        if (h.app.packageManager.resolveActivity(intent, 0) == null) return println("no activity $name in the manifest")
        screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup()
    }

    /**
     * Stdin `bus sale <amount> card|cash`, `bus card <type>` (the terminal reads a card for it), `bus cancel`: calls
     * POSMessageBusService, bound as an in-process caller, for a transaction; what its bus carries prints as `BUS`.
     */
    private fun bus(words: List<String>) {
        val s = bus ?: bindBus().also { bus = it }
        val amount = words.getOrNull(2)?.toDoubleOrNull()
        when (words.getOrNull(1)) {
            "sale" -> if (amount == null) println("? bus sale <amount> card|cash")
                else { txn = s.startTransaction(amount, emptyList()); s.processPayment(txn, words.getOrElse(3) { "cash" }) }
            "card" -> messages.publishHardwareEvent("verifone", "card_inserted", mapOf("transaction_id" to txn, "card_type" to words.getOrElse(2) { "visa" }))
            "cancel" -> s.cancelTransaction(txn)
            else -> println("? bus sale <amount> card|cash, bus card <type>, bus cancel")
        }
    }

    private fun bindBus(): POSMessageBusService {
        val intent = Intent(h.app, POSMessageBusService::class.java)
        val service = Robolectric.buildService(POSMessageBusService::class.java, intent).create().get()
        shadowOf(h.app).setComponentNameAndServiceForBindService(intent.component, service.onBind(intent))
        var bound: POSMessageBusService? = null
        h.app.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) { bound = (binder as POSMessageBusService.LocalBinder).getService() }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        h.until { events(); bound != null }   // frames run as the clock advances: a pending one holds the callback back
        messages = service.javaClass.getDeclaredField("messageBus").apply { isAccessible = true }.get(service) as MessageBus
        messages.subscribe("**", priority = 100) { println("BUS ${it.name} ${it.payload}"); false }
        return bound!!
    }

    private fun launchMain(intent: Intent? = null) {
        screen = if (intent == null) { h.launch(); h.activity }
        else {
            runCatching { h.activity.pause().stop().destroy() }
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { h.activity = it }
        }
    }

    /** Pumps the app until nothing new has come for a second (at most 20 s). */
    private fun settle() {
        var last = System.currentTimeMillis()
        h.until(20_000) { if (events()) last = System.currentTimeMillis(); System.currentTimeMillis() - last > 1000 }
    }

    /** Prints what came since the last call (page messages, toasts, dialogs, intents); true if anything. */
    private fun events(): Boolean {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
        var any = false
        val posted = PageShadowWebView.posted
        while (pages < posted.size) { println("PAGE <- ${posted[pages++]}"); any = true }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount(); any = true
            println("TOAST: ${ShadowToast.getTextOfLatestToast()}")
        }
        val d = ShadowDialog.getLatestDialog()
        if (d != null && d !== dialog && d.isShowing && d.window!!.decorView.isLaidOut) {
            dialog = d; any = true
            out.setLength(0); walk(d.window!!.decorView, 1); print("DIALOG:\n$out")
        }
        val a = screen?.get()
        if (a != null && a.isFinishing) {
            any = true
            println("FINISHED ${a.javaClass.simpleName}")
            closeScreen()
            val alarms = shadowOf(h.app.getSystemService(android.app.AlarmManager::class.java))
            alarms.peekNextScheduledAlarm()?.let {
                println("ALARM fired (the relaunch)")
                alarms.fireAlarm(it)
                shadowOf(android.os.Looper.getMainLooper()).idle()
            }
            if (a !is MainActivity && h.activity.get() !== a) screen = h.activity
        }
        val app = h.app
        while (true) {
            val i = shadowOf(app).nextStartedActivity ?: break
            any = true
            println("INTENT -> ${i.action ?: ""} ${i.`package` ?: ""} ${i.component?.className ?: ""} ${i.data ?: ""}".replace(Regex(" +"), " "))
            if (i.component?.className == MainActivity::class.java.name) { closeScreen(); launchMain(i) }
        }
        return any
    }

    private fun closeScreen() {
        val s = screen ?: return
        screen = null
        try { s.pause().stop().destroy() } catch (e: Exception) {}
    }

    /** Prints the screen's views (ids, texts, the WebView's URL) and writes a PNG of it. */
    private fun show() {
        val a = screen?.get() ?: return println("SCREEN: none")
        out.setLength(0)
        val root = a.window.decorView
        walk(root, 1)
        if (out.toString() == lastScreen) return println("SCREEN ${a.javaClass.simpleName}: unchanged")
        lastScreen = out.toString()
        print("SCREEN ${a.javaClass.simpleName}\n$out")
        if (root.width > 0 && root.height > 0) {
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val f = File("target/screen-${++pngs}.png")
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("PNG ${f.path}")
        }
    }

    private fun walk(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null } else null
        val text = when (v) {
            is android.widget.TableRow -> (0 until v.childCount).joinToString(" | ") { (v.getChildAt(it) as? TextView)?.text ?: "" }
            is WebView -> "url=${shadowOf(v).lastLoadedUrl}"
            is CompoundButton -> (if (v.isChecked) "[x] " else "[ ] ") + v.text
            is TextView -> v.text?.toString()?.takeIf { it.isNotBlank() }
            else -> null
        }
        var d = depth
        if (text != null || (id != null && v !is ViewGroup)) {
            out.append("  ".repeat(depth) + listOfNotNull(id ?: v.javaClass.simpleName, text).joinToString(": ") + "\n")
            d++
        }
        if (v is ViewGroup && v !is android.widget.TableRow) for (i in 0 until v.childCount) walk(v.getChildAt(i), d)
    }
}
