/*
 * Manages the signed-in user's profile, settings and trusted-domain headers, using REST calls and
 * XMPP management messages. Each REST method takes the user id from the current user and fails
 * before any request when none is signed in. Successful reads update the cached state, and user
 * reads go through setCurrentUser. When a WebSocket connection is handed over, onUpdate registers
 * the management extension providers and a listener for normal messages, and onClose undoes both.
 * refreshApiSettings schedules its own rerun through WorkManager.
 */
package app.user

import android.content.Context
import app.chat.ChatDataStore
import app.manager.CallbackListener
import app.network.api.RetrofitBuilder
import app.user2.AdditionalHeader
import app.user2.UserSettingsBody
import app.user2.UserSettingsResponse
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torvitec.infra.manager.RefreshApiSettingsWorker
import java.util.concurrent.TimeUnit
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.CustomStatusManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserCcdPolicyExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserPasswordExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserSettingsExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserTerminatedExtension
import contact.Contact
import contact.ErrorFactory
import contact.PresenceStatus
import datamodel.UpdateUserRequest
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import java.util.TimeZone
import logging.Logger
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

/**
 * The signed-in user: who it is ([user], set at sign-in), its settings and the REST headers its
 * company trusts ([trustedDomains]); it follows the server's management messages about the user.
 */
class UserMgr(
    private val context: Context,
    private val databaseMgr: ChatDataStore,
    private val services: ServiceContainer
) : CallbackListener {
    /**
     * Starts as an empty Contact, so user.id is null until sign-in and the REST methods fail
     * early.
     */
    var user: Contact = Contact()
        private set

    var userSettings = UserSettingsResponse()
    var trustedDomains: List<AdditionalHeader> = emptyList()

    val presence: PresenceStatus
        get() = user.presence

    private var connection: WebSocketConnection? = null
    /**
     * Created once, so the same instance is added in onUpdate and removed in onClose.
     */
    private val managementListener = ManagementStanzaListener(this)

    /** The user that sign-in answered with: it becomes [user], or refreshes it when the same. */
    fun setCurrentUser(contact: Contact) {
        // With the same id, the existing object is kept and merged, so references held elsewhere
        // see the update; otherwise the new contact replaces it. Example: the first sign-in takes
        // the else branch, because the default user's id is null.
        if (user.id != null && user.id == contact.id) user.mergeWith(contact) else user = contact
        // Keeps the stored JID in step with whichever user is now current.
        services.configStore.userJid = user.jid
    }

    /** Reads the user again from the server. */
    suspend fun fetchUser(): RainbowResult<Contact> {
        // No id means no signed-in user; the failure is returned without a request.
        val userId = user.id ?: return ErrorFactory.failure("no user signed in")
        val result = RetrofitBuilder.webhookService.getUser(userId)
        // Only a successful result touches the cached user.
        result.value?.let { setCurrentUser(it) }
        return result
    }

    suspend fun fetchUserSettings(): RainbowResult<UserSettingsResponse> {
        val userId = user.id ?: return ErrorFactory.failure("no user signed in")
        val result = RetrofitBuilder.webhookService.getUserSettings(userId)
        // A failed read keeps the previous settings.
        result.value?.let { userSettings = it }
        return result
    }

    /** Shows the user's presence for a call (the XMPP presence of [status]). */
    fun setPresenceCall(status: PresenceStatus) {
        // Sends the XMPP presence built from the status's show, status text and priority; no REST
        // call is made.
        Infrastructure.InstanceHolder.getInstance().xmppContactMgr.setPresence(status.show, status.status, status.priority)
    }

    /** Changes the user's settings on the server. */
    suspend fun updateUserSettings(body: UserSettingsBody): RainbowResult<Unit> {
        val userId = user.id ?: return ErrorFactory.failure("no user signed in")
        return RetrofitBuilder.webhookService.updateUserSettings(userId, body)
    }

    /**
     * Reads the REST headers that the company's trusted domains take, then reads them again when
     * the server says they expire.
     */
    suspend fun refreshApiSettings() {
        val result = RetrofitBuilder.webhookService.getApiSettings()
        // A failed read keeps the previous headers and schedules nothing.
        val settings = result.value ?: return
        trustedDomains = settings.additionalHeaders
        // A ttl of zero or less schedules no refresh.
        if (settings.ttl > 0) {
            val request = OneTimeWorkRequest.Builder(RefreshApiSettingsWorker::class.java)
                .setInitialDelay(settings.ttl.toLong(), TimeUnit.SECONDS).build()
            // Example: a ttl of 3600 runs the worker an hour later. REPLACE under a fixed unique
            // name cancels any pending run, so only one refresh ever waits.
            WorkManager.getInstance(context).enqueueUniqueWork("RefreshApiSettingsWorker", ExistingWorkPolicy.REPLACE, request)
        }
    }

    /** Changes the user's last name on the server; the user takes the server's answer. */
    suspend fun updateLastName(lastName: String): RainbowResult<Contact> {
        val userId = user.id ?: return ErrorFactory.failure("no user signed in")
        Logger.info(TAG, ">updateLastName")
        // The request also carries the device's default time-zone id.
        val result = RetrofitBuilder.webhookService.updateUser(userId, UpdateUserRequest(lastName, TimeZone.getDefault().id))
        result.value?.let { setCurrentUser(it) }
        return result
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        for ((element, type) in MANAGEMENT_EXTENSIONS) {
            // Registers one provider per element name under the management namespace, globally in
            // ProviderManager, so incoming messages carry typed extensions.
            ProviderManager.addExtensionProvider(element, ManagementExtension.NAMESPACE, ManagementExtension.Provider(type))
        }
        // A synchronous listener that receives only messages of type normal.
        connection.addSyncStanzaListener(managementListener, MessageTypeFilter.NORMAL)
    }

    override fun onClose() {
        // Nothing is undone when no connection was recorded.
        connection?.let {
            for ((element, _) in MANAGEMENT_EXTENSIONS) ProviderManager.removeExtensionProvider(element, ManagementExtension.NAMESPACE)
            it.removeSyncStanzaListener(managementListener)
        }
        // Cleared so that a second onClose does nothing.
        connection = null
    }

    private companion object {
        private const val TAG = "UserMgr"

        /**
         * One list drives both registration and removal, so an element added here is registered
         * and unregistered together.
         */
        val MANAGEMENT_EXTENSIONS = listOf(
            UserPasswordExtension.ELEMENT to UserPasswordExtension::class.java,
            UserSettingsExtension.ELEMENT to UserSettingsExtension::class.java,
            CustomStatusManagementExtension.ELEMENT to CustomStatusManagementExtension::class.java,
            UserCcdPolicyExtension.ELEMENT to UserCcdPolicyExtension::class.java,
            UserTerminatedExtension.ELEMENT to UserTerminatedExtension::class.java
        )
    }
}
