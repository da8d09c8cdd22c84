/*
 * Keeps the signed-in session's state: the XMPP connection, the access token, the connection state
 * and the listeners that hear each state change. signIn and reAuthenticate pass the work to action
 * classes that get this manager. The Smack connection callbacks move the state between
 * AUTHENTICATED and READY through setState. signOut tears the session down in a fixed order,
 * guarded by isUninitializing so that only the first call does the teardown.
 */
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
import app.call.control.ConfigStore
import config.BuildConfig
import contact.Contact
import contact.ContactCacheMgr
import contact.ContactException
import infrastructure.AuthorizedListener
import infrastructure.ConnectionState
import infrastructure.ConnectionStateListener
import infrastructure.Infrastructure
import infrastructure.SettingsCallback
import infra.rest.listeners.Failure
import kotlinx.coroutines.Deferred
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import logging.Logger
import app.network.CallContext
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.concurrent.CopyOnWriteArraySet

class ConnectionMgr(
    val applicationData: ConfigStore,
    private val contactStore: ContactCacheMgr,
    private val sessionMgr: ChatDataStore,
    internal val networkMonitor: CallContext,
    private val localDataStore: Capabilities
) : CallbackListener, ConnectionListener, ShutdownAware {

    /**
     * Set by onUpdate, which also registers this manager as its connection listener; onClose
     * removes that listener again.
     */
    var connection: AbstractXMPPConnection? = null
        private set

    /** The session token of the signed-in user. */
    var accessToken: String? = null
        private set

    /**
     * A running reconnect, if there is one; shutdown cancels it.
     */
    internal var reconnectJob: Deferred<RainbowResult<*>>? = null

    /** Set while signOut tears the session down. */
    @Volatile
    var isUninitializing = false
        private set

    /**
     * Iteration works on a snapshot, so listeners can be added or removed while a notification
     * loop runs; the same listener is only held once.
     */
    val listeners = CopyOnWriteArraySet<ConnectionStateListener>()

    /**
     * Changed only through setState, which notifies the listeners.
     */
    var state = ConnectionState.DISCONNECTED
        private set

    /** Signs in with [login] and [password] on [host]; the result comes once signed in to the REST server. */
    suspend fun signIn(login: String, host: String, password: String): RainbowResult<*> =
        SignInAction(login, host, password, this)()

    /** Tells the listeners the state again, for them to look at it after an error. */
    fun notifyListenersOfError(e: Exception) {
        for (listener in listeners) {
            listener.onConnectionStateChanged(state)
        }
    }

    /** Tells the listeners the state again, after a change of the account on the server. */
    fun notifyListeners() {
        for (listener in listeners) {
            listener.onConnectionStateChanged(state)
        }
    }

    /**
     * Logs the message, then sends the current state to every listener again.
     */
    fun reportError(e: Exception) {
        Logger.error("ConnectionMgr", "connection error: ${e.message}")
        notifyListenersOfError(e)
    }

    suspend fun reAuthenticate(): RainbowResult<*> = ReAuthenticateCoroutine(this).run()

    /** Reads the user's settings, then tells [callback] how it went. */
    fun onSettingsUpdated(callback: SettingsCallback) {
        // The read runs in a coroutine on the infrastructure's services scope, so the callback
        // comes from that coroutine and not from the caller.
        val infra = Infrastructure.InstanceHolder.getInstance()
        infra.services.launch {
            val result = infra.userMgr.fetchUserSettings()
            if (result.isSuccess) callback.onSettingsUpdated() else callback.onSettingsError(result.error)
        }
    }

    /**
     * Only logs.
     */
    fun notifySettingsUpdated(infrastructure: Infrastructure) {
        Logger.info("ConnectionMgr", "user settings updated")
    }

    /** A settings read refused for an ended session is handled as such. */
    fun notifySettingsUpdateError(infrastructure: Infrastructure, error: Failure?) {
        Logger.warn("ConnectionMgr", "user settings not updated: ${error?.message}")
        // Only a non-null error is passed on for auth handling.
        error?.let { Infrastructure.handleAuthError(infrastructure, it) }
    }

    /**
     * Empties the contact files, the in-memory contacts and pending contacts, the chat store and
     * the capabilities store. It also pushes an empty list to the contact list notifier, so its
     * observers see no contacts.
     */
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

    /**
     * The request listener is a single global on RetrofitBuilder, so each call replaces the one
     * set before it; null clears it.
     */
    fun setAuthorizedListener(block: AuthorizedListener?) {
        Logger.debug("ConnectionMgr", ">setAuthorizedListener")
        if (block == null) {
            Logger.debug("ConnectionMgr", "block is null, remove listeners")
            RetrofitBuilder.requestListener = null
            return
        }

        RetrofitBuilder.requestListener = AuthErrorListener(block, this)
    }

    /**
     * Stores the token both here and in BuildConfig.authState, then reads the expiry time from the
     * token when it can.
     */
    fun setToken(token: String) {
        this.accessToken = token
        BuildConfig.authState.token = token
        // The expiry time is read from the JWT payload
        val tokenEnd = try {
            // A JWT has three base64url parts split by dots, and the second part is the JSON
            // payload. Only JSONException is caught, so an error from Base64 decoding or from
            // toLong reaches the caller.
            if (token.contains(".")) {
                JSONObject(
                    String(
                        Base64.decode(token.split(".").toTypedArray()[1], Base64.URL_SAFE),
                        StandardCharsets.UTF_8
                    )
                ).getString("exp")
                    .toLong()
            } else {
                0L
            }
        } catch (e: JSONException) {
            Logger.error("ConnectionMgr", e.message)
            0L
        }
        // exp is in seconds and is stored in milliseconds. For example, exp 2000 gives 2,000,000.
        // A result of 0 (no dot in the token or bad JSON) keeps the earlier expiration time.
        if (tokenEnd != 0L) {
            BuildConfig.tokenExpirationTime = tokenEnd * 1000
        }
    }

    /**
     * Setting the state it already has does nothing, so listeners hear each change only once.
     */
    fun setState(value: ConnectionState) {
        if (state != value) {
            Logger.debug("ConnectionMgr", "Setting new SDK state : " + value)
            state = value
            for (listener in listeners) {
                listener.onConnectionStateChanged(state)
            }
        }
    }

    fun signOut() {
        // Marked before the teardown guard, so this is set on every call.
        applicationData.isLoggedOut = true
        Logger.debug("ConnectionMgr", ">signOut")

        val infrastructure = Infrastructure.InstanceHolder.getInstance()
        val appContext = Infrastructure.appContext
        // Stored credentials are cleared unless the device reports that system feature.
        if (!appContext.packageManager.hasSystemFeature("com.google.android.tv.installed")) {
            applicationData.login = null
            applicationData.password = null
        }

        // A second call while the teardown runs skips it, but it still clears the cookies at the
        // end.
        if (infrastructure.connectionMgr.isUninitializing) {
            Logger.debug("Infrastructure", "already uninitializing services")

        } else {
            isUninitializing = true
            Logger.debug("Infrastructure", "uninitialize services")

            Logger.debug("Infrastructure", "logout")

            Logger.debug("Infrastructure", "shutdownProxies")
            // Drops the global auth-error listener before the components shut down.
            infrastructure.connectionMgr.setAuthorizedListener(null)

            // Each connected component is cast to ShutdownAware; an element that is not one throws
            // ClassCastException.
            val iterator = infrastructure.connectedComponents.iterator()

            while (iterator.hasNext()) {
                (iterator.next() as ShutdownAware).shutdown()
            }

            RetrofitBuilder.requestListener = null

            val contactStore = infrastructure.contactCacheMgr
            contactStore.contacts.clear()
            contactStore.pendingContacts.clear()

            // Components get onClose before the connection is closed, so they can detach from it
            // first, as this class's onClose removes its own connection listener.
            if (infrastructure.xmppConnection != null) {
                Logger.info(
                    "Infrastructure",
                    ">connectToXMPPServer Call xmppDisconnect for each registered mgr"
                )

                val componentIterator = infrastructure.components.iterator()

                while (componentIterator.hasNext()) {
                    (componentIterator.next() as CallbackListener).onClose()
                }

                infrastructure.xmppConnection?.let { connection ->
                    connection.close()
                }

                infrastructure.xmppConnection = null
            }

            // Normally the server logout runs on the services scope. When it is skipped, that
            // scope is cancelled instead, which stops any coroutines still running in it.
            if (!infrastructure.skipServerLogout) {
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

            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored here.
            try {
                networkCallbackHolder.context.unregisterReceiver(networkCallbackHolder.receiver)
            } catch (_: IllegalArgumentException) {
            }

            networkCallbackHolder.listeners.clear()
            networkCallbackHolder.seamlessListeners.clear()

            // Listeners still registered hear DISCONNECTED here.
            infrastructure.connectionMgr.setState(ConnectionState.DISCONNECTED)

            val workManager = WorkManager.getInstance(Infrastructure.appContext)
            workManager.cancelUniqueWork("RenewTokenWorker")

            appContext.unregisterReceiver(infrastructure.powerSaverReceiver)

            appContext.unregisterReceiver(infrastructure.screenStateReceiver)

            val platformServices = infrastructure.platformServices
            val wakeLock = platformServices.wakeLock
            val contextHelper = platformServices.contextHelper

            // The ringer mode is restored on the main thread, through a task posted to the main
            // executor.
            ContextCompat.getMainExecutor(contextHelper.context).execute {
                contextHelper.restoreRingerMode()
            }

            contextHelper.listeners.clear()

            // Releases in a loop until the lock is no longer held, so each earlier acquire is
            // matched.
            while (wakeLock.isHeld) {
                wakeLock.release()
            }

            // The instance reference is cleared under the infrastructure object's lock.
            synchronized(infrastructure) {
                infrastructure.xmppConnection = null
                Infrastructure.instance = null
            }
        }

        // Runs on every call, whether or not the teardown above ran.
        CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Empties the listeners and cancels any pending reconnect job.
     */
    override fun shutdown() {
        listeners.clear()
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
     * Closing the XMPP connection, normally or on error, moves the state back to AUTHENTICATED; a
     * successful XMPP authentication moves it to READY.
     */
    override fun connectionClosed() {
        setState(ConnectionState.AUTHENTICATED)
    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        setState(ConnectionState.READY)
    }

    override fun connectionClosedOnError(e: java.lang.Exception?) {
        setState(ConnectionState.AUTHENTICATED)
    }

    /**
     * The token is set first, then the current user. The data sync is launched without waiting for
     * it, and then the post-login tasks start and an analytics event is sent.
     */
    fun onLoginSuccess(token: String, contact: Contact) {
        setToken(token)
        val infrastructure = Infrastructure.InstanceHolder.getInstance()
        infrastructure.userMgr.setCurrentUser(contact)
        infrastructure.services.launch { syncData(User.JUST_LOG_IN) }
        infrastructure.startPostLoginTasks()

        createRainbowAnalytics("machine-inventory", "start-app", null)
    }

    /**
     * A deleted contact throws ContactException before any field is written, so the stored account
     * stays unchanged.
     */
    fun saveAccountInfo(contact: Contact) {
        if (contact.isDeleted) {
            throw ContactException()
        }

        applicationData.userId = contact.id
        applicationData.userName = contact.email
        applicationData.avatar = contact.lastAvatarUpdateDate
        applicationData.userCompany = contact.companyId
    }

    private suspend fun logout(infrastructure: Infrastructure) {
        ConnectionLogoutCoroutine(infrastructure.connectionMgr).run()
    }

    /**
     * Every field is optional: strings default to null and mfaTrusted defaults to false.
     */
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
