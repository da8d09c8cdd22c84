/*
 * Builds and controls the user's XMPP connection over a WebSocket. The constructor reads the
 * user's JID and password and the configured WebSocket URL, and derives host, port and path from
 * that URL. It then creates the connection with automatic reconnection and enables message carbons
 * after each fresh authentication. Opening goes through a single-thread executor running
 * ForceOpenRunnable, triggered by forceOpenWebSocket and by network changes arriving through
 * setEnabled. endAsked, set by stop and cleared by connect, keeps network changes from reopening a
 * stopped session.
 */
package app.xmpp

import android.content.Context
import android.provider.Settings
import app.lifecycle.Switchable
import app.network.CallContext
import com.torvitec.infra.manager.webrtc.CallManager
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.Logger
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smackx.carbons.CarbonManager
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

/**
 * The XMPP session of the signed-in user over a WebSocket (RFC 7395): the account that sign-in
 * handed over (the user's JID and its password), the WebSocket URL from the settings
 * (ConfigStore.xmppWebSocketUrl), the connection and its reconnection. It follows the data
 * network ([setEnabled]) to reopen the socket when asked to ([forceOpenWebSocket]).
 */
class XmppSession(
    @JvmField val context: Context,
    @JvmField val serviceContainer: ServiceContainer,
    @JvmField val callManager: CallManager,
    @JvmField val callContext: CallContext
) : Switchable {
    /**
     * A single thread, so open attempts queued here run one at a time, in order.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    val username: String
    val password: String?

    /** The user's server, to which the session's ad-hoc commands go. */
    val domainJid: String

    @JvmField
    var connection: WebSocketConnection?

    @JvmField
    var reconnectionManager: ReconnectionManager?

    /** Set when the socket should be opened as soon as the data network allows it. */
    @Volatile
    @JvmField
    var openRequested = false

    /** Set when the session was asked to stop: it is then not reopened by itself. */
    @Volatile
    var endAsked = false

    /**
     * Starts from the call context's current view of the network.
     */
    @Volatile
    private var networkAvailable = callContext.networkAvailable

    init {
        // Construction depends on UserMgr already holding the signed-in user's JID and password.
        val user = Infrastructure.InstanceHolder.getInstance().userMgr.user
        val jid = JidCreate.entityBareFrom(user.jid)
        username = jid.localpart.toString()
        password = user.jidPassword
        domainJid = jid.asDomainBareJid().toString()

        val uri = serviceContainer.configStore.xmppWebSocketUrl()
        // Both https and wss count as secure, so an https URL from the settings also works.
        val secure = uri.scheme == "https" || uri.scheme == "wss"
        val builder = XmppWebSocketConfiguration.Builder()
        builder.setXmppDomain(jid.asDomainBareJid())
        builder.setHost(uri.host)
        builder.setPort(if (uri.port != -1) uri.port else if (secure) 443 else 80)
        // TLS, when any, is the WebSocket's own (wss); the stream itself offers none.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
        builder.secure = secure
        // An empty path becomes the root path.
        builder.path = uri.rawPath.ifEmpty { "/" }
        connection = WebSocketConnection(builder.build())
        // Automatic reconnection is on from the start; only stop turns it off.
        reconnectionManager = ReconnectionManager.getInstanceFor(connection).apply { enableAutomaticReconnection() }
        connection?.addConnectionListener(object : org.jivesoftware.smack.ConnectionListener {
            override fun authenticated(connection: org.jivesoftware.smack.XMPPConnection, resumed: Boolean) {
                // Carbons are requested after a fresh login, not when a stream is resumed.
                if (!resumed) CarbonManager.getInstanceFor(connection).enableCarbonsAsync(CarbonExceptionCallback())
            }
        })
    }

    /** The resource of this device's session. */
    fun resourceName(): Resourcepart {
        // Without an Android ID, the resource ends in "0".
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "0"
        return Resourcepart.from("mobile_android_$androidId")
    }

    /** Lets the session be opened again after a stop. */
    fun connect() {
        // Only clears the stop flag; it opens nothing by itself.
        endAsked = false
    }

    fun isConnected(): Boolean = connection?.isConnected == true

    /**
     * An existing socket counts as connecting even before the XMPP session is up.
     */
    fun isConnectedOrConnecting(): Boolean = isConnected() || connection?.webSocket != null

    /** Opens the socket now, or as soon as the data network is back (ForceOpenRunnable). */
    fun forceOpenWebSocket() {
        // Set before queuing, so the runnable sees the request.
        openRequested = true
        executor.execute(ForceOpenRunnable(this))
    }

    fun updateNetworkState(available: Boolean) {
        Logger.debug(TAG, "updateNetworkState: $available")
        // Volatile, so the executor thread reads the latest value.
        networkAvailable = available
    }

    override fun setEnabled(isEnabled: Boolean) {
        // The network flag is stored first, so an open queued just below sees the network as
        // available.
        updateNetworkState(isEnabled)
        // the open still wanted resumes: ForceOpenRunnable cleared openRequested when it left the open to this listener
        if (isEnabled && !endAsked && !isConnected()) forceOpenWebSocket()
    }

    fun disconnect() {
        // Unlike stop, this leaves endAsked and automatic reconnection unchanged.
        connection?.disconnect()
    }

    /**
     * Stops the session and its reconnection: gracefully (the stream is closed) or at once.
     */
    fun stop(graceful: Boolean) {
        Logger.info(TAG, ">stop graceful=$graceful")
        // Set first, so a network change arriving meanwhile does not queue a reopen.
        endAsked = true
        reconnectionManager?.disableAutomaticReconnection()
        // instantShutdown drops the socket without closing the XMPP stream.
        if (graceful) connection?.disconnect() else connection?.instantShutdown()
    }

    /** Ends the session for good (sign-out): push notifications are turned off first. */
    fun close() {
        // Push is turned off on the calling thread, and only while authenticated, before the
        // stream closes.
        if (connection?.isAuthenticated == true) DeactivatePushRunnable(this).run()
        stop(true)
        callContext.listeners.remove(this)
        // shutdown lets queued tasks finish but accepts no new ones, so a later forceOpenWebSocket
        // is rejected by the executor.
        executor.shutdown()
    }

    private companion object {
        const val TAG = "XmppConnection"
    }
}
