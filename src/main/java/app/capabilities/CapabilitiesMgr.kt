/*
 * Keeps the user's and the company's feature lists in memory, answers flag and limit questions
 * from the user list, and calls every registered listener after either list is replaced. At
 * construction both lists are restored from ObjectStore files. refreshUserFeatures and
 * CompanyFeaturesCoroutine later replace them from REST calls and save them through store.
 * onUpdate registers parsers and a stanza listener on the XMPP connection, so that a message
 * carrying a "userprofile" extension reloads the company features; onClose undoes this
 * registration. reset empties both lists and their stored copies.
 */
package app.capabilities

import app.network.api.RetrofitBuilder
import app.rest.profile.Feature
import app.util.SessionUtils
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ConfUserActivatedExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserProfileExtension
import app.prefs.LogUtils
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.provider.ProviderManager
import storage.ObjectStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class CapabilitiesManager : Capabilities {

    /**
     * A copy-on-write set ignores duplicate registrations, and notifyListeners iterates a
     * snapshot, so a listener may remove itself inside onChanged.
     */
    val listeners = CopyOnWriteArraySet<Capabilities.Listener>()
    /**
     * Copy-on-write, so the getters can scan it from any thread without locking. setFeatures
     * replaces its contents with clear and then addAll.
     */
    val features = CopyOnWriteArrayList<Feature>()
    val companyFeatures = CopyOnWriteArrayList<Feature>()
    /**
     * Set by onUpdate. onClose unregisters only while this is non-null.
     */
    var connection: AbstractXMPPConnection? = null
    /**
     * A service container of another type throws at construction.
     */
    val store = (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore

    /**
     * hasFeature needs a matching ref that is also enabled or has limitMax above 0.
     */
    override val isVisible: Boolean
        get() = hasFeature("TELEPHONY_CCD_AGENT_PROFILE")
            /**
             * hasRef needs only a matching ref; isEnabled and limitMax are ignored.
             */
            override val isAway: Boolean
                get() = hasRef("TELEPHONY_VOICE_MAIL")
                    override val isOnline: Boolean
                        get() = hasFeature("HYBRID_MANAGER_ASSISTANT")
                            override val isConnected: Boolean
                                get() = hasFeature("ALERT_NOTIFICATIONS_ALLOWED")
                                    override val isBusy: Boolean
                                        get() = hasFeature("TELEPHONY_WEBRTC_PSTN_CALLING")
                                            override val isHidden: Boolean
                                                get() = hasFeature("WEBRTC_CALL_SHIFT")
                                                    /**
                                                     * Uses the limitMax of the first entry with this
                                                     * ref, even if that entry is disabled, and 500 when
                                                     * there is none. For example, an entry with limitMax
                                                     * 20 gives 20.
                                                     */
                                                    override val status: Int
                                                        get() = features.firstOrNull { it.featureUniqueRef == "BUBBLE_MAX_LOAD_STARTUP" }?.limitMax ?: 500
    override val isDisabled: Boolean
        get() = hasFeature("TELEPHONY_CALL_BUSY")
            override val isEnabled: Boolean
                get() = hasFeature("WEBRTC_MODULATE_VIDEO_QUALITY")
                    override val isLocked: Boolean
                        get() = hasFeature("MIX_WEBRTC_PSTN_CALLS") || hasFeature("MIX_WEBRTC_PSTN_CALLS_FOR_PBX")
                            override val isActive: Boolean
                                get() = hasFeature("CALL_DURING_BUBBLE")
                                    override val isPending: Boolean
                                        get() = hasRef("TELEPHONY_NOMADIC")
                                            override val isMuted: Boolean
                                                get() = hasFeature("VOICEMAIL_TRANSCRIPTION")
                                                    override val isSupported: Boolean
                                                        get() = hasFeature("WEBRTC_MANAGE_TWO_CALLS")
                                                            override val isReady: Boolean
                                                                get() = hasRef("TELEPHONY_CALL_FORWARD")
                                                                    override val isRecording: Boolean
                                                                        get() = hasRef("CHANNEL_ACTIVATED")
                                                                            override val count: Int
                                                                                get() = features.firstOrNull { it.featureUniqueRef == "TELEPHONY_MAX_KEYS" }?.limitMax ?: 0

    /**
     * The unchecked cast throws ClassCastException if the stored object is not a List. A null
     * result falls back to an empty list.
     */
    init {
        //restore features
        setFeatures(
            ObjectStore(Infrastructure.appContext).read("features.ser") as List<Feature>?
                ?: emptyList()
        )
        //restore company features
        setCompanyFeatures(
            ObjectStore(Infrastructure.appContext).read("companyFeatures.ser") as List<Feature>?
                ?: emptyList()
        )
    }

    fun getToDoListMaxItems(): Int {
        // 0 when the ref is absent.
        return features.firstOrNull { it.featureUniqueRef == "TO_DO_LIST_MAX_ITEMS" }?.limitMax ?: 0
    }

    /**
     * Returns at once, because the request runs in the services scope. On failure the previous
     * list stays in place.
     */
    fun refreshUserFeatures() {
        Logger.d(TAG, ">getUserFeatures")
        Infrastructure.InstanceHolder.getInstance().services.launch {
            val result = RetrofitBuilder.messageService.getFeatures(store.userId)
            if (result.isSuccess) {
                // Throws if a successful result carries a null value.
                val features = result.value!!
                Logger.d(TAG, "getUserFeatures onSuccess")
                setFeatures(features)
                // The in-memory list is replaced, and listeners notified, before it is saved.
                store.saveFeatures(features)
            }
            // Checked separately from isSuccess, so a result that reports both is handled by both
            // branches.
            if (result.error != null) {
                Logger.e(TAG, "getUserFeatures FAILED")
            }
        }
    }

    private fun hasRef(ref: String) = features.any { it.featureUniqueRef == ref }
    /**
     * For example, isEnabled false with limitMax 3 gives true, while isEnabled false with limitMax
     * 0 gives false, although hasRef would still be true.
     */
    fun hasFeature(ref: String) = features.any { it.featureUniqueRef == ref && (it.isEnabled || it.limitMax > 0) }

    override fun setPresence(listener: Capabilities.Listener) {
        listeners.add(listener)
    }

    override fun applyPresence(listener: Capabilities.Listener) {
        listeners.remove(listener)
    }

    fun notifyListeners() {
        // Runs onChanged synchronously on the caller's thread.
        listeners.forEach { listener ->
            listener.onChanged()
        }
    }

    fun setFeatures(newFeatures: List<Feature>) {
        features.clear()
        features.addAll(newFeatures)
        notifyListeners()

        LogUtils.logWithTag("features : ", SessionUtils.formatParticipants(features), TAG)
    }
    fun setCompanyFeatures(newFeatures: List<Feature>) {
        companyFeatures.clear()
        companyFeatures.addAll(newFeatures)
        notifyListeners()

        LogUtils.logWithTag("company features : ", SessionUtils.formatParticipants(companyFeatures), TAG)
    }

    /**
     * Only launches the reload, so the network call never runs inside stanza processing.
     */
    private val stanzaListener = object : StanzaListener {

        @Throws(SmackException.NotConnectedException::class)
        override fun processStanza(stanza: Stanza) {
            // Only the "userprofile" extension triggers a reload. A "confuseractivated" extension,
            // which is also parsed, does nothing here.
            if (stanza.getExtension<ExtensionElement>(
                    "userprofile",
                    "jabber:iq:configuration"
                ) != null
            ) {
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    CompanyFeaturesCoroutine(this@CapabilitiesManager).run()
                }
            }
        }
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(
            "userprofile", "jabber:iq:configuration",
            ManagementExtension.Provider(UserProfileExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "confuseractivated",
            "jabber:iq:configuration",
            ManagementExtension.Provider(ConfUserActivatedExtension::class.java)
        )
        // Only messages of type NORMAL reach stanzaListener.
        this.connection?.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL)
    }

    override fun onClose() {
        if (connection != null) {
            // ProviderManager registrations are static, so they are removed for every connection,
            // not only this one.
            ProviderManager.removeExtensionProvider(
                "userprofile",
                "jabber:iq:configuration"
            )
            ProviderManager.removeExtensionProvider(
                "confuseractivated",
                "jabber:iq:configuration"
            )
            this.connection?.removeSyncStanzaListener(stanzaListener)
        }
    }

    fun getCompanyFeatures() {
        Infrastructure.InstanceHolder.getInstance().services.launch {
            CompanyFeaturesCoroutine(this@CapabilitiesManager).run()
        }
    }

    /**
     * Only listeners are dropped. The lists and the connection remain.
     */
    override fun shutdown() {
        listeners.clear()
    }

    /**
     * The lists are cleared first, which notifies listeners twice, and then the stores are
     * cleared. Afterwards status is 500 and count is 0.
     */
    override fun reset() {
        setCompanyFeatures(mutableListOf())
        setFeatures(mutableListOf())

        store.saveCompanyFeatures(mutableListOf())
        store.saveFeatures(mutableListOf())
    }
    companion object {
        /**
         * Also used for the log lines of CompanyFeaturesCoroutine.
         */
        const val TAG = "CapabilitiesMgr"
    }
}
