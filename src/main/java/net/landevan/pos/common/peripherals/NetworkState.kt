/*
 * Follows whether any cellular, Ethernet or Wi-Fi network is up, and tells the app state when that
 * changes. start stores the app state, clears the tracked set and registers callback for networks
 * with any of those transports. The system then calls onAvailable and onLost once per network,
 * which update networks and currentState and post a status message. stop unregisters the same
 * callback object.
 */
package net.landevan.pos.common.peripherals

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import net.landevan.pos.common.interfaces.IState

import timber.log.Timber

class NetworkState {
    /**
     * Null until start succeeds, so earlier callbacks only update the set and the flag.
     */
    var appState: IState? = null
    var currentState: Boolean = false
    private val networks = HashSet<Network>()

    /**
     * Each call reports a single network, so live networks are tracked and currentState stays true
     * while any of them remains.
     */
    val callback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Timber.i( "Network Available")
            networks.add(network)
            // Every newly available network posts the success message again, even when another one
            // is already up.
            currentState = true
            appState?.posMessage("success", "Internet-yhteys", "Internet-yhteys OK")
            appState?.reportStatus()
        }
        override fun onLost(network: Network) {
            super.onLost(network)
            Timber.i("Connection lost")
            networks.remove(network)
            if (networks.isNotEmpty()) {
                return
            }
            currentState = false
            appState?.posMessage("error", "Internet-yhteys", "Internet-yhteys katkennut")
            appState?.reportStatus()
        }
    }

    fun start(appState: IState) {
        // Without a connectivity service nothing is registered and appState stays unset.
        val connectivityManager = appState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager == null) {
            return
        }
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        this.appState = appState
        // Drops networks left from an earlier registration so they cannot keep currentState true.
        networks.clear()
        connectivityManager.registerNetworkCallback(networkRequest, callback);
    }

    fun stop(appState: IState) {
        try {
            val connectivityManager =
                appState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            connectivityManager?.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
        } catch (e: Exception) {
            Timber.w(e, "stop")
        }
    }
}
