/*
 * Fetches what's-new items once after a fresh login and keeps the listeners for them. onUpdate
 * registers the whatsnew extension provider, stores the connection, and attaches this manager as a
 * connection listener and a synchronous handler for normal messages; onClose removes these again.
 * On authentication, the user's items and feature flags are turned into ack, fetch and delete
 * lists. These lists go, with a language and a version, to a WhatsNewFetchCoroutine launched on
 * the services scope.
 */
package app.manager

import logging.Logger

import lifecycle.ShutdownAware
import app.user.UserMgr
import app.util.AppInfo
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.WhatsNewExtension
import contact.Contact
import contact.WhatsNewItem
import com.torvitec.infra.rest.whatsnew.WhatsNew
import list.ArrayItemList
import infrastructure.Infrastructure
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

class WhatsNewMgr(userMgr: UserMgr) : CallbackListener, ConnectionListener, ShutdownAware {
    var connection: AbstractXMPPConnection? = null
    /**
     * Starts false in init; while it is true, authenticated launches no fetch.
     */
    var fetched: Boolean
    /**
     * A CopyOnWriteArraySet, so listeners can be added or removed while others iterate; shutdown
     * clears it.
     */
    val listeners: MutableSet<WhatsNewListener>
    val stanzaHandler: WhatsNewReadListener
    val userMgr: UserMgr
    val pending: ArrayItemList<WhatsNew> = ArrayItemList()
    override fun onUpdate(connection: WebSocketConnection) {
        ProviderManager.addExtensionProvider(
            "whatsnew",
            "jabber:iq:configuration",
            ManagementExtension.Provider(WhatsNewExtension::class.java)
        )
        this.connection = connection
        this.connection!!.addConnectionListener(this)
        this.connection!!.addSyncStanzaListener(stanzaHandler, MessageTypeFilter.NORMAL)
    }

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        val user: Contact = userMgr.user
        // Fetches only on a fresh, not resumed, session before any fetch, for a user with the
        // feature enabled and not yet marked done.
        if (!resumed && !fetched && !user.isWhatsNewDone && user.isWhatsNewEnabled) {
            Logger.info(TAG, ">fetchWhatsNew")
            val whatsNewToAck = ArrayList<String?>()
            val whatsNewToFetch = ArrayList<String?>()
            val whatsNewToDelete = ArrayList<String?>()
            for (item: WhatsNewItem in user.whatsNewItems) {
                // Active items are split by flags: forced or always-on names go to ack, the rest
                // to delete, and inactive items go to neither. For example, an active forced item
                // "Rooms" is acked as "rooms".
                val itemStatus = item.status == WhatsNewItem.ItemStatus.ACTIVE
                val itemName: String = item.name
                val alwaysOn: Boolean = item.isAlwaysOn
                val forced: Boolean = item.isForced
                if (itemStatus && (forced || alwaysOn)) whatsNewToAck.add(
                    itemName.lowercase(
                        Locale.ROOT
                    )
                )
                if (item.status == WhatsNewItem.ItemStatus.ACTIVE && !forced && !alwaysOn) whatsNewToDelete.add(
                    itemName.lowercase(
                        Locale.ROOT
                    )
                )
            }
            // "all" is always requested first; each enabled user capability then adds its own key.
            whatsNewToFetch.add("all")
            if (user.isInstantMessagesEnabled) whatsNewToFetch.add("instantMessagesEnabled")
            if (user.isGiphyEnabled) whatsNewToFetch.add("giphyEnabled")
            if (user.readReceiptsCustomisation) whatsNewToFetch.add("readReceiptsCustomisation")
            if (user.isWebrtcAudioEnabled) whatsNewToFetch.add("webrtcAudioEnabled")
            if (user.isWebrtcVideoEnabled) whatsNewToFetch.add("webrtcVideoEnabled")
            if (user.isFileStorageEnabled) whatsNewToFetch.add("fileStorageEnabled")
            if (user.isFileSharingEnabled) whatsNewToFetch.add("fileSharingEnabled")
            if (user.isRoomsEnabled) whatsNewToFetch.add("roomsEnabled")
            if (user.isUsingSpeakingTimeStatistics) whatsNewToFetch.add("useSpeakingTimeStatistics")
            if (user.isConferenceRecordingEnabled) whatsNewToFetch.add("conferenceRecordingEnabled")
            if (user.isChannelsEnabled) whatsNewToFetch.add("channelsEnabled")
            if (user.isModifyProfileEnabled) whatsNewToFetch.add("modifyProfileEnabled")
            if (user.isChangeUserTitleNameEnabled) whatsNewToFetch.add("userTitleNameEnabled")
            if (user.isChangeSettingsEnabled) whatsNewToFetch.add("changeSettingsEnabled")
            if (user.isChangeTelephonySettingsEnabled) whatsNewToFetch.add("telephonySettingsEnabled")
            if (user.isChangePresenceEnabled) whatsNewToFetch.add("changePresenceEnabled")
            // The language comes from the shared infrastructure's user, not the injected userMgr,
            // and falls back to the device locale's language when null.
            var userLanguage: String? = Infrastructure.InstanceHolder.getInstance().userMgr.user.language
            if (userLanguage == null) userLanguage = Locale.getDefault().language
            // Second part of the SDK version number
            val sdkVersion: String = AppInfo.getSdkVersion()
            // For example, "2.104.1" gives localVersion "104"; a version with no dot makes
            // versionArray[1] throw IndexOutOfBoundsException.
            val versionArray: List<String> = sdkVersion.split(".")
            val localVersion = versionArray[1]

            // The fetch runs asynchronously, so authenticated returns before any request is made;
            // this manager is handed to the coroutine.
            Infrastructure.InstanceHolder.getInstance().services.launch {
                WhatsNewFetchCoroutine(
                    whatsNewToAck, whatsNewToFetch, whatsNewToDelete,
                    userLanguage, localVersion, this@WhatsNewMgr
                ).execute()
            }
        }
    }

    override fun shutdown() {
        listeners.clear()
    }

    /**
     * The provider is removed in every case, while removing the listener and handler needs a
     * stored connection.
     */
    override fun onClose() {
        ProviderManager.removeExtensionProvider("whatsnew", "jabber:iq:configuration")
        if (connection != null) connection!!.removeConnectionListener(this)
        if (connection != null) connection!!.removeSyncStanzaListener(stanzaHandler)
    }

    companion object {
        private val TAG: String = "WhatsNewMgr"
    }

    /**
     * Runs before onUpdate can attach stanzaHandler, which is given this manager.
     */
    init {
        fetched = false
        listeners = CopyOnWriteArraySet<WhatsNewListener>()
        this.userMgr = userMgr

        stanzaHandler = WhatsNewReadListener(this)
    }
}
