/*
 * Requests, in a single system dialog, the storage and fine-location permissions not yet granted,
 * plus Bluetooth scan and connect on Android 12 and later. The result reaches the activity's
 * onRequestPermissionsResult tagged with REQUEST_CODE_ASK_PERMISSIONS.
 */
package net.landevan.pos.platform

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

object Permissions {
    const val REQUEST_CODE_ASK_PERMISSIONS: Int = 123

    fun checkAndRequestPermissions(activity: Activity) {
        val permissionsNeeded = mutableListOf<String>()
        
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded += Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded += Manifest.permission.ACCESS_FINE_LOCATION
        }
        // The Bluetooth permissions are added without a granted check, so on Android 12 and later
        // a request is made on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN)
            permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        // With nothing missing, no dialog is shown and no result callback follows.
        if (permissionsNeeded.size > 0)
        {
            activity.requestPermissions(permissionsNeeded.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
        }
    }
}
