/*
 * Reports whether the device has internet, both as a one-off check and as a flow that follows the
 * default network. isOnline registers a callback, seeds the flow with the current state, and
 * unregisters the callback when collection stops.
 */
package com.example.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * False when there is no active network or its capabilities lack internet, because the
     * null-safe chain is compared with true.
     */
    fun checkCurrentConnectivity() =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    fun isOnline() = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            override fun onLost(network: Network) { trySend(false) }
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        // The callback may stay silent until the network changes, so this first value comes from a
        // direct check; distinctUntilChanged drops a repeat from onAvailable.
        trySend(checkCurrentConnectivity())
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
