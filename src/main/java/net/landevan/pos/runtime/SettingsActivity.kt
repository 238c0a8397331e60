/*
 * Shows the app's settings screen and ties each preference to an action on the shared state held
 * by BackgroundService. onCreate starts that service in the foreground and binds to it. The
 * ServiceConnection then stores the service's backgroundState in `state`, which every handler
 * reads with !!, so a tap before binding completes throws. Uploads and retransmission run on
 * worker threads and post a toast back. Backup and restore go through a file chooser, and restore
 * first needs all-files access, which on Android 11 and later comes from a system settings screen
 * and resumes in onActivityResult.
 */
package net.landevan.pos.runtime

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.provider.Settings
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.obsez.android.lib.filechooser.ChooserDialog
import java.io.File
import kotlin.concurrent.thread
import net.landevan.pos.R
import net.landevan.pos.common.Actions
import net.landevan.pos.common.Tasks
import net.landevan.pos.common.Transmit
import net.landevan.pos.common.interfaces.IState
import net.landevan.pos.common.module.Update
import timber.log.Timber

/**
 * Request code passed to startActivityForResult so onActivityResult can tell the return from the
 * all-files access screen apart from other results.
 */
private const val MANAGE_STORAGE_PERMISSION_REQUEST_CODE = 53436

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned only in onServiceConnected, so it is null from creation until the binding callback
     * arrives.
     */
    private var state: IState? = null
    private var mService: BackgroundService? = null
    private var mBound: Boolean = false
    private var initialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // Only on first creation: after a recreation the fragment manager restores the existing
        // SettingsFragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Starting the service as well as binding it keeps it alive on its own terms rather than
        // only while this activity is bound.
        startForegroundService(Intent(this@SettingsActivity, BackgroundService::class.java))

        // Binding gives in-process access to the service object; the result arrives later and
        // asynchronously through connection, not before this method returns.
        Intent(this@SettingsActivity, BackgroundService::class.java).also { intent ->
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onOptionsItemSelected(item : MenuItem): Boolean {
        when(item.itemId){
            // The Up arrow launches MainActivity as a new activity rather than just finishing this
            // one.
            android.R.id.home-> { startActivity(Intent(this@SettingsActivity, MainActivity::class.java)); return true }
        }
        return super.onOptionsItemSelected(item)
    }

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Timber.i("onServiceConnected: Start")
            // Bound to BackgroundService: cast the IBinder and get the service instance
            val binder = service as BackgroundService.LocalBinder
            mService = binder.service
            mBound = true
            // This is the object every fragment handler passes to Actions, Transmit, Update and
            // Tasks.
            state = mService?.backgroundState
            Timber.i("onServiceConnected: Done")
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
            // On an unexpected disconnect the service's app state is cleared through setAppState;
            // mService keeps its reference, so this call still reaches the old service object.
            mService?.backgroundState?.setAppState(null)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Each findPreference result is forced with !!, so every key looked up here must exist in
         * root_preferences or inflation fails with a NullPointerException.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            findPreference<Preference>(getString(R.string.sendLogs))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                // The upload runs off the main thread. The toast is posted back to the UI thread
                // and only appears if uploadLogs returns without throwing; it uses the activity
                // taken here, as the fragment is detached once the user leaves the screen.
                thread(name="pos-uploadLogs") {
                    Actions(state).uploadLogs()
                    activity.runOnUiThread {
                        Toast.makeText(activity,"Lokit lähetetty!",Toast.LENGTH_SHORT).show()
                    }
                }
                true
            }
            // Same off-main-thread pattern as the log upload, but sends the database through
            // Actions.uploadDatabase.
            findPreference<Preference>(getString(R.string.sendDb))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                thread(name="pos-uploadLogs") {
                    Actions(state).uploadDatabase()
                    activity.runOnUiThread {
                        Toast.makeText(activity,"Tietokanta lähetetty!",Toast.LENGTH_SHORT).show()
                    }
                }
                true
            }
            // Resends through Transmit.reTransmit, again on a worker thread with a toast posted
            // back afterwards.
            findPreference<Preference>(getString(R.string.transmit))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                thread(name="pos-uploadLogs") {
                    Transmit(state).reTransmit()
                    activity.runOnUiThread {
                        Toast.makeText(activity,"Kuitit lähetetty!",Toast.LENGTH_SHORT).show()
                    }
                }
                true
            }
            findPreference<Preference>(getString(R.string.updateApp))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                // Unlike the uploads, this runs on the main thread and receives the activity
                // itself as well as the state.
                Update.onUpdate(state = state, activity = activity)
                true
            }
            findPreference<Preference>(getString(R.string.backupButton))!!.setOnPreferenceClickListener {
                // The first withFilter argument limits the chooser to directories, since a backup
                // needs a destination folder; the chooser opens in the public Downloads directory.
                ChooserDialog(this@SettingsFragment.activity)
                    .withFilter(true, false)
                    .withStartFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
                    .withChosenListener { path, destinationDir ->
                        Timber.i("backup location $path,$destinationDir")
                        Toast.makeText(this@SettingsFragment.activity,"FOLDER: " + path,Toast.LENGTH_SHORT).show()
                        val activity = this@SettingsFragment.activity as SettingsActivity
                        val state = activity.state!!
                        // The backup source is the app's folder under Android/data, built from the
                        // external storage root.
                        val dir = File(Environment.getExternalStorageDirectory().absolutePath, "Android/data/net.landevan.pos")
                        // The backup runs synchronously on the main thread inside the listener, so
                        // the completion toast appears only after backupToDir returns;
                        // destinationDir!! throws if the chooser hands back no File.
                        Tasks.backupToDir(state = state, files = dir, destinationDir = destinationDir!!)
                        Toast.makeText(this@SettingsFragment.activity,"Valmis!",Toast.LENGTH_SHORT).show()
                    }
                    .build()
                    .show()
                true
            }
            findPreference<Preference>(getString(R.string.restoreButton))!!.setOnPreferenceClickListener {
                checkAndRequestManageStoragePermission()
                true
            }
            findPreference<Preference>(getString(R.string.no_backup))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                // A switch preference toggles its checked value before its click listener runs, so
                // isChecked here is the new value, for example true right after the user turns the
                // switch on.
                val pref = state.getContext().getSharedPreferences("net.landevan.pos_preferences", Context.MODE_PRIVATE).edit()
                pref.putBoolean("no_backup", (it as SwitchPreferenceCompat).isChecked)
                pref.apply()
                true
            }
            // Same mechanism as no_backup, storing the switch's new value under no_logs.
            findPreference<Preference>(getString(R.string.no_logs))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                val pref = state.getContext().getSharedPreferences("net.landevan.pos_preferences", Context.MODE_PRIVATE).edit()
                pref.putBoolean("no_logs", (it as SwitchPreferenceCompat).isChecked)
                pref.apply()
                true
            }
            findPreference<Preference>(getString(R.string.reset_settings))!!.setOnPreferenceClickListener {
                val activity = this@SettingsFragment.activity as SettingsActivity
                val state = activity.state!!
                // Writes fixed defaults for exactly five keys; any other keys in this preference
                // file keep their current values.
                val pref = state.getContext().getSharedPreferences("net.landevan.pos_preferences", Context.MODE_PRIVATE).edit()
                pref.putBoolean("no_backup", false)
                pref.putBoolean("no_logs", false)
                pref.putBoolean("show_start", false)
                pref.putString("api_url", "https://www.backend.example")
                pref.putString("ui_url", "https://appassets.androidplatform.net")
                pref.apply()
                // Inflating the screen again (with its listeners) makes the widgets show the values
                // just written. apply() updates the in-memory preferences at once, so the reload
                // sees them.
                onCreatePreferences(null, null)
                true
            }
        }

        /**
         * Entry point for restore. On Android 11 and later, a missing all-files permission sends
         * the user to the settings screen and the flow continues in onActivityResult, while a
         * granted one opens the chooser at once. On older versions the chooser opens only if
         * READ_EXTERNAL_STORAGE is already granted, and otherwise the tap does nothing.
         */
        private fun checkAndRequestManageStoragePermission() {
            val activity = this@SettingsFragment.activity as SettingsActivity
            val state = activity.state!!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    try {
                        val intent = Intent()
                        intent.action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        // The package: URI points the settings screen at this app's own entry.
                        intent.data = Uri.parse(String.format("package:%s", state.getContext().packageName))
                        startActivityForResult(intent, MANAGE_STORAGE_PERMISSION_REQUEST_CODE)
                    } catch (e : Exception){
                        val intent = Intent()
                        intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                        startActivityForResult(intent, MANAGE_STORAGE_PERMISSION_REQUEST_CODE)
                    }
                } else {
                    accessAllFiles()
                }
            } else {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    accessAllFiles()
                }
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val activity = this@SettingsFragment.activity as SettingsActivity
            // Forces the bound state before anything else, so this throws if the service
            // connection has not yet completed.
            activity.state!!

            super.onActivityResult(requestCode, resultCode, data)
            // Only the request made above is handled; on versions below Android 11 that request is
            // never sent, so nothing happens here.
            if (requestCode == MANAGE_STORAGE_PERMISSION_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        accessAllFiles()
                    } else {
                        Toast.makeText(activity, "All files access permission denied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        private fun accessAllFiles() {
            val downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            // listFiles returns null when the folder cannot be read, hence the safe calls; the
            // listing is only logged.
            downloadsFolder?.listFiles()?.forEach { file ->
                Timber.d("DownloadsFile","Name: ${file.name}, Path: ${file.absolutePath}")
            }
            // Here the chooser selects files rather than directories and also shows hidden
            // entries, starting in Downloads.
            ChooserDialog(this@SettingsFragment.activity)
                .withFilter(false, true)
                .withStartFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
                .withChosenListener { path, pathFile ->
                    val activity = this@SettingsFragment.activity as SettingsActivity
                    val state = activity.state!!
                    Timber.i("restore file $path,$pathFile")
                    Toast.makeText(this@SettingsFragment.activity,"FOLDER: " + path,Toast.LENGTH_SHORT).show()
                    // The restore runs synchronously on the main thread; pathFile!! throws if the
                    // chooser gives no File.
                    Tasks.restoreBackup(state, pathFile!!)
                    Toast.makeText(this@SettingsFragment.activity,"Varmuuskopion palautus valmis!",Toast.LENGTH_SHORT).show()
                    // Closes the settings screen once restoreBackup has returned.
                    activity.finish()
                }
                .build()
                .show()
        }
    }
}
