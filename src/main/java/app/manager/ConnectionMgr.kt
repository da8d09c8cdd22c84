package app.manager

import android.util.Base64
import android.webkit.CookieManager
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import app.capabilities.Capabilities
import app.chat.ChatDataStore
import app.metrics.createRainbowAnalytics
import app.network.api.RetrofitBuilder
import app.xmpp.WebSocketConnection
import call.control.CallControl
import config.BuildConfig
import contact.Contact
import contact.ContactCacheMgr
import contact.ContactException
import infrastructure.AuthorizedListener
import infrastructure.ConnectionState
import infrastructure.ConnectionStateListener
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import logging.Logger
import network.CallContext
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.concurrent.CopyOnWriteArraySet

class ConnectionMgr(
    private val applicationData: CallControl,
    private val contactStore: ContactCacheMgr,
    private val sessionMgr: ChatDataStore,
    private val networkMonitor: CallContext,
    private val localDataStore: Capabilities
) : ConnectionAwareListener, ConnectionListener, ShutdownAware {

    private var connection: AbstractXMPPConnection? = null

    private lateinit var token: String
    private var reconnectJob: Job? = null

    /**
     * A copy-on-write set lets listeners be added or removed while notification iterates, and it
     * ignores duplicate listeners.
     */
    private val stateListeners = CopyOnWriteArraySet<ConnectionStateListener>()

    var state = ConnectionState.DISCONNECTED
        private set

    fun notifyListenersOfError(e: Exception) {
        for (listener in stateListeners) {
        }
    }

    fun notifyListeners() {
        for (listener in stateListeners) {
        }
    }

    fun resetCacheAndDatabase() {
        Logger.debug("ConnectionMgr", "resetCacheAndDatabase BEG")
        Logger.debug("ContactCacheMgr", ">clearCachePhoto")
        contactStore.contactDatabase.deleteAllFiles()
        contactStore.contacts.clear()
        contactStore.contactListNotifier.value = emptyList()
        contactStore.pendingContacts.clear()
        sessionMgr.clearAll()
        localDataStore.reset()
        Logger.debug("ConnectionMgr", "resetCacheAndDatabase END")
    }

    fun setAuthorizedListener(block: AuthorizedListener?) {
        Logger.debug("ConnectionMgr", ">setAuthorizedListener")
        if (block == null) {
            Logger.debug("ConnectionMgr", "block is null, remove listeners")
            RetrofitBuilder.setRequestListener(null)
            return
        }

        RetrofitBuilder.setRequestListener(AuthErrorListener(block, this))
    }

    /**
     * The token is stored before its expiry is parsed, so a malformed token is still kept.
     */
    fun setToken(token: String) {
        this.token = token
        BuildConfig.setToken(token)
        // The expiry time is read from the JWT payload
        val tokenEnd = try {
            if (token.contains(".")) {
                JSONObject(
                    String(
                        Base64.decode(token.split(".").toTypedArray()[1], Base64.DEFAULT),
                        StandardCharsets.UTF_8
                    )
                ).getString("exp")
                    .toLong()
            } else {
                // A token without a dot, or with an unparsable payload, yields 0. That leaves any
                // previously set token end unchanged.
                0L
            }
        } catch (e: JSONException) {
            Logger.error("ConnectionMgr", e.message)
            0L
        }
        if (tokenEnd != 0L) {
            BuildConfig.setTokenEnd(tokenEnd * 1000)
        }
    }

    /**
     * Listeners are notified only on an actual change, synchronously on the caller's thread.
     */
    fun setState(value: ConnectionState) {
        if (state != value) {
            Logger.debug("ConnectionMgr", "Setting new SDK state : " + value)
            state = value
            for (listener in stateListeners) {
                listener.onConnectionStateChanged(state)
            }
        }
    }

    /**
     * Tears down the session in a fixed order. Proxies and components stop before the connection
     * closes. Network and receiver hooks go before the state becomes DISCONNECTED. The singleton
     * is cleared last.
     */
    fun signOut() {
        applicationData.isLoggedOut = true
        Logger.debug("ConnectionMgr", ">signOut")

        val infrastructure = Infrastructure.getInstance()
        val appContext = Infrastructure.getAppContext()
        // Devices reporting this feature keep the stored login and password across sign-out.
        if (!appContext.packageManager.hasSystemFeature("com.google.android.tv.installed")) {
            applicationData.login = null
            applicationData.password = null
        }

        // A second call during uninitialization skips the teardown, but cookies are still cleared
        // below.
        if (infrastructure.connectionMgr.state.isUninitializing) {
            Logger.debug("Infrastructure", "already uninitializing services")

        } else {
            Logger.debug("Infrastructure", "uninitialize services")

            Logger.debug("Infrastructure", "logout")

            Logger.debug("Infrastructure", "shutdownProxies")
            infrastructure.connectionMgr.setAuthorizedListener(null)

            val iterator = infrastructure.connectedComponents.iterator()

            while (iterator.hasNext()) {
                iterator.next().shutdown()
            }

            RetrofitBuilder.setRequestListener(null)

            val contactStore = infrastructure.contactCacheMgr
            contactStore.contacts.clear()
            contactStore.pendingContacts.clear()

            if (infrastructure.xmppConnection != null) {
                Logger.info(
                    "Infrastructure",
                    ">connectToXMPPServer Call xmppDisconnect for each registered mgr"
                )

                // Components get onClose while the connection still exists, so they can detach
                // from it first.
                val componentIterator = infrastructure.components.iterator()

                while (componentIterator.hasNext()) {
                    componentIterator.next().onClose()
                }

                infrastructure.xmppConnection?.let { connection ->
                    connection.close()
                }

                infrastructure.xmppConnection = null
            }

            // The server logout runs on the services scope only in this branch. The other branch
            // cancels that scope, which also cancels any pending launched work.
            if (!infrastructure.isReady) {
                infrastructure.services.launch { logout(infrastructure) }

            } else {
                Logger.debug(
                    "Infrastructure",
                    "shutdownProxies : m_isPasswordChangeAction = true -> skip rainbow server logout..."
                )
                infrastructure.services.cancel()
            }

            val networkCallbackHolder = infrastructure.dataNetworkMonitor

            networkCallbackHolder.connectivityManager?.unregisterNetworkCallback(
                networkCallbackHolder.networkCallback
            )

            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so that case is ignored.
            try {
                networkCallbackHolder.context.unregisterReceiver(networkCallbackHolder.receiver)
            } catch (_: IllegalArgumentException) {
            }

            networkCallbackHolder.listeners.clear()
            networkCallbackHolder.observers.clear()

            infrastructure.connectionMgr.setState(ConnectionState.DISCONNECTED)

            val workManager = WorkManager.getInstance(Infrastructure.getAppContext())
            workManager.cancelUniqueWork("RenewTokenWorker")

            appContext.unregisterReceiver(infrastructure.powerSaverReceiver)

            appContext.unregisterReceiver(infrastructure.screenStateReceiver)

            val platformServices = infrastructure.platformServices as ServiceContainer
            val wakeLock = platformServices.wakeLock
            val contextHelper = platformServices.contextHelper

            // The ringer mode is restored on the main thread. The listener clear below does not
            // wait for it.
            ContextCompat.getMainExecutor(contextHelper.context).execute {
                contextHelper.restoreRingerMode()
            }

            contextHelper.listeners.clear()

            // A reference-counted wake lock may be held several times, so it is released until it
            // is no longer held.
            while (wakeLock.isHeld) {
                wakeLock.release()
            }

            // The connection and the singleton are cleared together under the instance's lock,
            // after all teardown that still reads them.
            synchronized(infrastructure) {
                infrastructure.xmppConnection = null
                Infrastructure.setInstance(null)
            }
        }

        // Web cookies are removed in both branches, even when the teardown was skipped.
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Clears listeners so no later state change reaches them, and stops any pending reconnect.
     */
    override fun shutdown() {
        stateListeners.clear()
        reconnectJob?.cancel()
    }

    override fun onClose() {
        connection?.removeConnectionListener(this)
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        connection.addConnectionListener(this)
    }

    /**
     * A closed connection, whether normal or on error, drops back to AUTHENTICATED rather than
     * DISCONNECTED. Re-authentication moves it to READY.
     */
    override fun connectionClosed() {
        setState(ConnectionState.AUTHENTICATED)
    }

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        setState(ConnectionState.READY)
    }

    override fun connectionClosedOnError(e: java.lang.Exception) {
        setState(ConnectionState.AUTHENTICATED)
    }

    companion object {
        /**
         * The token is set first, so the sync and post-login tasks started below see the new token
         * and its expiry.
         */
        fun onLoginSuccess(
            connectionMgr: ConnectionMgr,
            token: String,
            contact: Contact,
        ) {
            connectionMgr.setToken(token)
            Infrastructure.getInstance().userMgr.userStore.setCurrentUser(contact)
            Infrastructure.getInstance().services.launch { syncData(User.JUST_LOG_IN) }
            Infrastructure.getInstance().startPostLoginTasks()

            createRainbowAnalytics("machine-inventory", "start-app", null)
        }

        fun saveAccountInfo(
            connectionMgr: ConnectionMgr,
            contact: Contact,
        ) {
            // A deleted contact is rejected before any account field is written, so a partial
            // update never happens.
            if (contact.isDeleted) {
                throw ContactException()
            }

            connectionMgr.applicationData.userId = contact.id
            connectionMgr.applicationData.userName = contact.email
            connectionMgr.applicationData.avatar = contact.avatar
            connectionMgr.applicationData.company = contact.company
        }
    }

    data class SignInParams(
        val token: String? = null,
        val login: String? = null,
        val password: String? = null,
        val host: String? = null,
        val mfaCode: String? = null,
        val mfaTrusted: Boolean = false,
        val mfaVerification: String? = null,
        val passwordLessCode: String? = null,
    )

}
