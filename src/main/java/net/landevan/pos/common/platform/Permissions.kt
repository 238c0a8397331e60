/*
 * Gathers the runtime permissions the POS needs and asks for all of them in one requestPermissions
 * call tagged with REQUEST_CODE_ASK_PERMISSIONS. Storage and fine location are added only when
 * they are not yet granted. Android delivers the user's answer to the activity's
 * onRequestPermissionsResult under that code.
 */
package net.landevan.pos.common.platform

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

object Permissions {

    const val REQUEST_CODE_ASK_PERMISSIONS = 123;


    fun checkAndRequestPermissions(activity: android.app.Activity)
    {

        val requestList = mutableListOf<String>()

        // Check permission to access write external storage
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // permission not granted
            requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Check permission to access location
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // permission not granted
            requestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // On Android 12 (API S) and later, the Bluetooth scan and connect permissions are added
        // without a grant check. On these versions the list is therefore never empty, and the
        // request is always made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestList.add(Manifest.permission.BLUETOOTH_SCAN);
            requestList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (requestList.count() > 0){
            activity.requestPermissions(requestList.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
        }

    }
}
