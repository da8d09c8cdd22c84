/*
 * Exercises CallContext by calling its networkCallback by hand with Robolectric's shadow network
 * capabilities, so no real network change is needed. The first test records the Switchable flips
 * and Refreshable refreshes the monitor sends out. The second signs in through SignedInSdk and
 * checks that an XMPP session cut while the network is gone reconnects once the monitor sees a
 * data network again. Listener calls reach the listeners through the main looper, so the first
 * test idles it before each check.
 */
package app.network

import android.app.Application
import android.net.NetworkCapabilities
import app.lifecycle.Refreshable
import app.lifecycle.Switchable
import app.room2.SignedInSdk
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallContextTest {
    @Test
    fun listenersHearOfDataConnectionFlipsAndSeamlessOnesOfANetworkChange() {
        val context = RuntimeEnvironment.getApplication()
        // Built directly on the plain Application, outside SignedInSdk; the device's default state
        // gives it an available network.
        val monitor = CallContext(context)
        assertTrue(monitor.networkAvailable)
        val network = monitor.connectivityManager!!.activeNetwork!!

        val states = mutableListOf<Boolean>()
        var refreshed = 0
        monitor.listeners.add(object : Switchable {
            override fun setEnabled(isEnabled: Boolean) {
                states += isEnabled
            }
        })
        monitor.seamlessListeners.add(object : Refreshable {
            override fun refresh() {
                refreshed++
            }
        })

        // Builds capabilities with one transport type plus NOT_ROAMING.
        fun capabilities(transport: Int) = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(transport)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
        }
        // from no network (the start state follows the device's) to wifi
        monitor.networkCallback.onLost(network)
        ShadowLooper.idleMainLooper()
        // Whatever the loss produced is discarded, so only the reaction to the wifi network is
        // counted.
        states.clear()
        monitor.networkCallback.onAvailable(network)
        monitor.networkCallback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true), states)
        assertTrue(monitor.dataConnected)

        // wifi to cellular without loss: no flip, a seamless refresh
        monitor.networkCallback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true), states)
        assertEquals(1, refreshed)

        // A loss flips the listeners to false and clears networkAvailable.
        monitor.networkCallback.onLost(network)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true, false), states)
        assertFalse(monitor.networkAvailable)
    }

    @Test
    @Config(application = MyApplication::class)
    fun theSessionComesBackWhenTheNetworkReturns() {
        val infra = SignedInSdk.signIn()
        val session = infra.xmppConnection!!
        val monitor = infra.dataNetworkMonitor
        val network = monitor.connectivityManager!!.activeNetwork!!
        // Wifi only, without the NOT_ROAMING capability the first test's helper adds.
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }

        // the data network goes, and the socket with it; the app asks to reopen, which waits for the network
        monitor.networkCallback.onLost(network)
        // instantShutdown drops the socket at once, so forceOpenWebSocket has to reopen it while
        // no network is there.
        session.connection!!.instantShutdown()
        session.forceOpenWebSocket()
        // The session must have added itself to the monitor's listeners while dataConnected is
        // false, which shows it waits for the network instead of connecting.
        SignedInSdk.await { monitor.listeners.contains(session).takeIf { it && !monitor.dataConnected } }

        // the network is back: the session opens again by itself
        monitor.networkCallback.onAvailable(network)
        monitor.networkCallback.onCapabilitiesChanged(network, wifi)
        // Given a longer limit; passes once the session is authenticated again and ConnectionMgr
        // reports a ready state.
        SignedInSdk.await(30_000) { infra.connectionMgr.state.takeIf { session.connection!!.isAuthenticated && it.isReady } }
    }
}
