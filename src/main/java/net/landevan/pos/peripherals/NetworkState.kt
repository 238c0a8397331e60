/*
 * Follows cellular, Ethernet and Wi-Fi networks through a ConnectivityManager callback and reports
 * connection changes to the app state. start stores the app state, empties the tracked set and
 * registers the callback. onAvailable records the network, sets currentState and posts a success
 * message. onLost clears the state and posts an error only when no tracked network is left. stop
 * unregisters the callback and leaves currentState and the set as they are.
 */
package net.landevan.pos.peripherals

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import net.landevan.pos.IState

import timber.log.Timber

/**
 * Live networks are tracked, so currentState stays true while any of them remains.
 */
class NetworkState {
    var currentState = false
    var appState: IState? = null
    /**
     * A set, so repeated onAvailable calls for one network count it once.
     */
    private val networks = HashSet<Network>()

    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Timber.i("Network Available")
            networks.add(network)
            currentState = true
            appState?.posMessage("success", "Internet-yhteys", "Internet-yhteys OK")
            appState?.reportStatus()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Timber.i("Connection lost")
            networks.remove(network)
            // For example, with Wi-Fi and Ethernet both up, losing Wi-Fi leaves Ethernet in the
            // set, so no message is sent.
            if (networks.isNotEmpty()) return
            currentState = false
            appState?.posMessage("error", "Internet-yhteys", "Internet-yhteys katkennut")
            appState?.reportStatus()
        }
    }

    fun start(appState: IState) {
        val cm = appState.activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The app state is stored and the set emptied before registering, so callbacks that arrive
        // straight away can report and networks from an earlier registration are not counted.
        this.appState = appState
        networks.clear()
        cm.registerNetworkCallback(builder.build(), callback)
    }

    fun stop(appState: IState) {
        try {
            val cm = appState.activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            cm?.unregisterNetworkCallback(callback)
        }
        catch (e: IllegalArgumentException) {
            // callback was not registered
        }
        catch (e: Exception) {
            // Other failures are only logged, so stopping never throws to the caller.
            Timber.w(e, "stop")
        }
    }
}
