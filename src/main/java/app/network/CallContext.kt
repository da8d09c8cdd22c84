/*
 * Keeps a snapshot of the default data network, seeded in init from the active network and then
 * updated by a default-network callback. Each capability change or loss updates the transport and
 * roaming flags on the callback thread, then posts a recomputation to the main looper. There,
 * dataConnected flips, Switchable listeners are enabled or disabled, and Refreshable listeners are
 * refreshed on a seamless change. The typeChanged and roamingChanged flags are shared between
 * those two threads, and each recomputation clears them. A receiver for background-data
 * restriction changes is also registered in init.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import app.lifecycle.Refreshable
import app.lifecycle.Switchable
import java.util.concurrent.CopyOnWriteArraySet
import logging.Logger

/**
 * Watches the data network. [networkAvailable] follows the default network; [dataConnected] is
 * recomputed from the wifi and cellular transports, which tells [listeners] when it flips and
 * [seamlessListeners] when the network changes under a live connection.
 */
class CallContext(@JvmField val context: Context) {
    /**
     * Null when the service is unavailable; every use goes through a safe call, so the monitor
     * then stays disconnected and no callback is registered.
     */
    @JvmField
    val connectivityManager: ConnectivityManager? = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Each flip of dataConnected calls setEnabled on these; copy-on-write sets let listeners be
     * added or removed while the main thread iterates them.
     */
    @JvmField
    val listeners = CopyOnWriteArraySet<Switchable>()

    @JvmField
    val seamlessListeners = CopyOnWriteArraySet<Refreshable>()

    /**
     * Written directly by onAvailable and onLost, without waiting for the main-thread
     * recomputation.
     */
    @Volatile
    @JvmField
    var networkAvailable = false

    /**
     * After init, written only by computeDataNetworkAvailability on the main thread.
     */
    @Volatile
    @JvmField
    var dataConnected = false

    /**
     * True for wifi and also for ethernet transports.
     */
    @JvmField
    var wifiConnected = false

    @JvmField
    var cellularConnected = false

    /**
     * Set by updateTransports when roaming flips, and cleared after each recomputation; while it
     * is set, a type change is not treated as seamless.
     */
    @JvmField
    var roamingChanged = false

    private var roaming = false
    private var typeChanged = false
    private var currentNetwork: Network? = null
    /**
     * Main-looper handler, so recomputations run one at a time on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmField
    val networkCallback = NetworkCallback()

    /** Logs whether the app may use data in the background. */
    @JvmField
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.info(TAG, "restrict background status: ${connectivityManager?.restrictBackgroundStatus}")
        }
    }

    init {
        val active = connectivityManager?.activeNetwork
        networkAvailable = active != null
        currentNetwork = active
        updateTransports(active?.let { connectivityManager?.getNetworkCapabilities(it) })
        // The seed pass may have set typeChanged against the initial false flags; it is cleared so
        // the first real change is not taken for a type switch.
        typeChanged = false
        // Set directly without telling listeners, since the sets are still empty during
        // construction.
        dataConnected = wifiConnected || cellularConnected
        // Registered after the fields are seeded, so callbacks always start from a filled
        // snapshot.
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED))
    }

    private fun updateTransports(capabilities: NetworkCapabilities?) {
        val wasWifi = wifiConnected
        val wasCellular = cellularConnected
        // E.g. a cellular-only network gives wifi false and cellular true; null capabilities, as
        // on loss, clear both.
        wifiConnected = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        cellularConnected = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        if (wifiConnected != wasWifi || cellularConnected != wasCellular) typeChanged = true
        // Roaming means NOT_ROAMING is absent; with no network it counts as not roaming.
        val nowRoaming = capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
        if (nowRoaming != roaming) roamingChanged = true
        roaming = nowRoaming
    }

    private fun recompute() {
        // Posted rather than run inline, so listeners are always called on the main thread and in
        // callback order.
        handler.post { computeDataNetworkAvailability() }
    }

    private fun computeDataNetworkAvailability() {
        Logger.debug(TAG, "computeDataNetworkAvailability")
        // Listeners are told only if the new state differs from this value.
        val wasConnected = dataConnected
        // Wifi is checked before cellular, so with both up the type is logged as wifi. Listeners
        // are told only when the state flips.
        if (wifiConnected || cellularConnected) {
            if (!wasConnected) {
                Logger.info(TAG, "New data connection state : DATA_CONNECTED")
                dataConnected = true
                for (listener in listeners) listener.setEnabled(true)
            }
            Logger.info(TAG, "data connection type changed to " + if (wifiConnected) "wifi" else "cellular")
        } else {
            if (wasConnected) {
                Logger.info(TAG, "New data connection state : DATA_DISCONNECTED")
                dataConnected = false
                for (listener in listeners) listener.setEnabled(false)
            }
            Logger.info(TAG, "data connection type changed, no more wifi or cellular")
        }
        // Still connected across a type change and no roaming change: seamless listeners refresh
        // instead of reconnecting.
        if (wasConnected && dataConnected && typeChanged && !roamingChanged) {
            // E.g. wifi to cellular while connected: both states are true and updateTransports set
            // typeChanged, so refresh runs; a drop to no data disables listeners instead and skips
            // this.
            Logger.info(TAG, "SeamlessRoaming")
            for (listener in seamlessListeners) listener.refresh()
        }
        // Calling the receiver directly makes every recomputation also log the background-data
        // restriction status.
        receiver.onReceive(context, Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED))
        // The roaming flag is consumed here, so it affects only one recomputation.
        roamingChanged = false
        // typeChanged is reset as well, so a later recomputation sees only changes made after this
        // one.
        typeChanged = false
    }

    inner class NetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Logger.info(TAG, "network available")
            // Only this flag changes here; dataConnected waits for the onCapabilitiesChanged that
            // follows, since the transports are not known yet.
            networkAvailable = true
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Another default network (e.g. one wifi to another) is a change even with the same transport.
            if (network != currentNetwork) typeChanged = true
            currentNetwork = network
            updateTransports(networkCapabilities)
            recompute()
        }

        override fun onLost(network: Network) {
            Logger.info(TAG, "network lost")
            networkAvailable = false
            currentNetwork = null
            // Null capabilities clear both transports, so the posted recomputation sees no data
            // and disables listeners if data was connected.
            updateTransports(null)
            recompute()
        }
    }

    companion object {
        private const val TAG = "DataNetworkMonitor"
    }
}
