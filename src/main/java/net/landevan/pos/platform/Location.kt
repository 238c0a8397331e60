/*
 * Fetches the device position once and passes latitude and longitude to appState.setLocation. The
 * fused location client first returns the last known location; when that is null it asks for a
 * current fix at balanced power accuracy. Both requests finish through task listeners, so
 * getLocation returns before any position is set, and failures are only logged.
 */
package net.landevan.pos.platform

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import net.landevan.pos.IState

import timber.log.Timber

object Location {

    /**
     * Created anew on every getLocation call, since a context is available only through the
     * appState passed in.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    fun getLocation(appState: IState) {
        try {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(appState.context)

            // Either fine or coarse permission is enough; with neither granted it logs and returns
            // without asking for a position.
            if (ActivityCompat.checkSelfPermission(appState.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(appState.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                Timber.e("location permission not granted")
                return
            }
            val locationResult = fusedLocationClient.lastLocation
            locationResult.addOnSuccessListener { location: android.location.Location? ->
                if (location == null) {
                    // no last known location, request the current one
                    val locationResult2 = fusedLocationClient.getCurrentLocation(
                            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                            null
                    )

                    locationResult2.addOnSuccessListener { location2: android.location.Location? ->

                        if (location2 == null) {
                            // A null current location leaves the stored location unchanged.
                            return@addOnSuccessListener
                        }

                        appState.setLocation(location2.latitude, location2.longitude)
                    }.addOnFailureListener{ e ->
                        Timber.e(e, "location2 failure")
                    }
                    return@addOnSuccessListener
                }

                appState.setLocation(location.latitude, location.longitude)

            }.addOnFailureListener{ e ->
                Timber.e(e, "location failure")
            }
        } catch (e: Exception) {
            Timber.e(e, "cannot get location")
        }
    }
}
