/*
 * Tracks whether any internet-capable network is up and reports changes to the app state. start
 * registers one callback for cellular, ethernet and Wi-Fi networks, but only on Lollipop or later.
 * The callback keeps a set of available networks, updates currentState and posts a message through
 * appState. stop clears the set and unregisters the callback. Both start and stop need
 * appState.getActivity() to be non-null.
 */
package net.landevan.pos.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import net.landevan.pos.IState

import timber.log.Timber

class NetworkState(private val appState: IState)
{
	/**
	 * Stays empty until the first callback fires, so a reader cannot tell "not started" from "no
	 * network".
	 */
	var currentState: String = ""

	/**
	 * Guarded by synchronized because ConnectivityManager delivers callbacks on its own thread,
	 * not the caller's.
	 */
	private val availableNetworks = mutableSetOf<Network>()

	fun start()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			val connectivityManager = appState.getActivity()!!.getSystemService(
				Context.CONNECTIVITY_SERVICE
			) as ConnectivityManager
			val builder = NetworkRequest.Builder()
			// A request with several transport types matches a network that has any one of them.
			builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
			builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
			connectivityManager.registerNetworkCallback(builder.build(), callback)
		}
	}

	fun stop()
	{
		// Cleared first, so a later start begins with no stale networks even if unregistering
		// fails.
		synchronized(availableNetworks) { availableNetworks.clear() }
		try
		{
			val connectivityManager =
				appState.getActivity()!!.getSystemService(
					Context.CONNECTIVITY_SERVICE
				) as ConnectivityManager
			connectivityManager.unregisterNetworkCallback(callback)
		}
		catch (_: IllegalArgumentException)
		{
			// Callback was not registered
		}
		catch (e: Exception)
		{
			Timber.w(e, "stop")
		}
	}

	val callback = object : ConnectivityManager.NetworkCallback()
	{
		override fun onAvailable(network: Network) {
			super.onAvailable(network)
			Timber.i("Network Available")
			synchronized(availableNetworks) { availableNetworks.add(network) }
			// Runs once for each network that comes up, so two networks give two success messages.
			currentState = "Yhdistetty"
			appState.posMessage("success", "Internet-yhteys", "Internet-yhteys OK")
		}

		override fun onLost(network: Network) {
			super.onLost(network)
			Timber.i("Connection lost")
			val anyLeft = synchronized(availableNetworks) {
				availableNetworks.remove(network)
				availableNetworks.isNotEmpty()
			}
			// Loss is reported only when the last network goes. For example, with Wi-Fi and
			// cellular both up, losing Wi-Fi leaves cellular in the set and nothing is posted.
			if (anyLeft) return
			currentState = "Ei verkkoa"
			appState.posMessage("error", "Internet-yhteys", "Internet-yhteys katkennut")
		}
	}
}
