/*
 * Keeps the user's favorites as a StateFlow list and attaches each entry to its contact or room.
 * The list is filled from the local store by loadFavoritesFromDb, or from the REST fetch that runs
 * after each XMPP authentication, and FavoriteStanzaListener then edits it as push messages
 * arrive. onUpdate registers the extension provider, the stanza listener and the connection
 * listener on a connection, and onClose removes them. Resolution sets a cached or placeholder
 * value at once and may replace it later from a background fetch.
 */
package app.favorites

import app.capabilities.Capabilities
import app.chat.ChatDataStore
import app.manager.CallbackListener
import app.room2.Room
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.FavoriteExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import contact.Contact
import contact.Contact2
import contact.ContactCacheMgr
import contact.ContactType
import contact.DirectoryInfo
import infra.rest.listeners.RainbowResult
import contact.fetchDirectoryContactById
import contact.fetchOffice365Details
import infrastructure.Infrastructure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import logging.Logger
import model.ConversationType
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

/**
 * Keeps the user's favorites: loaded from the local store or the REST API and kept in sync
 * through XMPP management messages.
 */
class FavoritesManager(
    val favoriteDao: ChatDataStore,
    capabilities: Capabilities,
    val directory: ContactCacheMgr
) : CallbackListener, ConnectionListener, ShutdownAware {
    /** Current favorites list */
    val favorites: MutableStateFlow<List<FavoriteItem>> = MutableStateFlow(emptyList())

    /** Current XMPP connection */
    private var connection: AbstractXMPPConnection? = null
    /** Handles favorite management messages */
    private val stanzaListener = FavoriteStanzaListener(this)

    /**
     * Matches on label, which for Favorite returns the peer id; the first match wins.
     */
    fun findByPeerId(peerId: String): FavoriteItem? {
        return favorites.value.find { it.label == peerId }
    }

    /**
     * Every stored item is cast to Favorite and resolved before the list is published, but the
     * background fetches that resolution starts can finish after the flow is set.
     */
    fun loadFavoritesFromDb() {
        Logger.i("FavoritesMgr", ">getFavoritesFromDB load favorite list from DB")
        val favoritesList =
            this.favoriteDao.getFavorites().map { favorite ->
                resolveFavorite(favorite as Favorite)
                favorite
            }
        // The whole list is replaced, so any entries added earlier by push messages are dropped.
        favorites.value = favoritesList
    }

    /** The root's name for [loadFavoritesFromDb]. */
    fun load() = loadFavoritesFromDb()

    // Fill the contact or room of the favorite
    fun resolveFavorite(favorite: Favorite) {
        val peerId = favorite.peerId
        // Any other type, such as UNKNOWN, only logs a warning and leaves contact and room null.
        when (favorite.type) {
            ConversationType.ROOM -> {
                // Use the cached room if present, otherwise fetch it
                val roomFromCache =
                    Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(peerId)
                // A cached room is set at once; otherwise room stays null until the fetch succeeds
                // and stays null if it fails.
                if (roomFromCache != null) {
                    favorite.room = roomFromCache
                } else {
                    val roomFromPeerId = Room().apply { setId(peerId) }
                    Infrastructure.InstanceHolder.getInstance().services.launch {
                        val roomResult = Infrastructure.InstanceHolder.getInstance().roomMgr.resolveRoomAsync(roomFromPeerId)
                        if (roomResult.isSuccess) (roomResult.value as Room?)?.let { room ->
                            favorite.room = room
                            // The room's id is set back to the peer id after the fetch, so the
                            // resolved room carries the favorite's peer id.
                            room.setId(favorite.peerId)
                        }
                    }
                }
            }
            ConversationType.USER, ConversationType.BOT -> {
                // Users and bots are looked up by internal id, while the directory and Office 365
                // branches use the unique id.
                val contact = directory.getContactFromIdInternal(peerId)
                if (contact != null) {
                    favorite.contact = contact
                } else {
                    // The placeholder carries only the peer id, so the favorite has a contact
                    // while the fetch runs, and it stays in place if the fetch fails.
                    val contactWithPeerId = Contact().apply { uniqueId = peerId }
                    favorite.contact = contactWithPeerId

                    Infrastructure.InstanceHolder.getInstance().services.launch {
                        val userResult = directory.fetchContactById(peerId)
                        userResult.onSuccess { contact ->
                            favorite.contact = contact
                        }
                    }
                }
            }
            ConversationType.DIRECTORY -> {
                val contact = directory.getContactFromUniqueId(peerId)
                if (contact != null) {
                    favorite.contact = contact
                } else {
                    val contactWithPeerId = Contact().apply {
                        uniqueId = peerId
                        contactType = ContactType.PERSONAL_DIRECTORY
                    }
                    favorite.contact = contactWithPeerId
                    // Keep the placeholder contact in the directory cache
                    directory.replaceContact(contactWithPeerId)
                    Infrastructure.InstanceHolder.getInstance().services.launch {
                        val userResult = directory.fetchDirectoryContactById(contactWithPeerId)
                        // A successful result can still be null, in which case the placeholder
                        // contact is kept.
                        userResult.onSuccess { result ->
                            result?.let {
                                it.contactType = ContactType.PERSONAL_DIRECTORY
                                directory.replaceContact(it)
                                favorite.contact = it
                                // The peer id is set last, after the fetched contact has been
                                // passed to replaceContact.
                                it.uniqueId = peerId
                            }
                        }
                    }
                }
            }
            ConversationType.OFFICE365 -> {
                // This branch follows the same steps as the directory branch, using Office 365
                // details and the OFFICE365 contact type.
                val contact = directory.getContactFromUniqueId(peerId)
                if (contact != null) {
                    favorite.contact = contact
                } else {
                    val contactWithPeerId = Contact().apply {
                        uniqueId = peerId
                        contactType = ContactType.OFFICE365
                    }
                    favorite.contact = contactWithPeerId
                    // Keep the placeholder contact in the directory cache
                    directory.replaceContact(contactWithPeerId)
                    Infrastructure.InstanceHolder.getInstance().services.launch {
                        val userResult = directory.fetchOffice365Details(contactWithPeerId)
                        userResult.onSuccess { result ->
                            result?.let {
                                it.contactType = ContactType.OFFICE365
                                directory.replaceContact(it)
                                favorite.contact = it
                                it.uniqueId = peerId
                            }
                        }
                    }
                }
            }
            else -> {
                Logger.w("FavoritesMgr", "resolveFavorite: type ${favorite.type} not handled")
            }
        }
    }

    /**
     * The provider lets Smack parse favorite elements in the jabber:iq:configuration namespace as
     * FavoriteExtension; the connection listener is what makes authenticated trigger a fetch.
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(
            "favorite",
            "jabber:iq:configuration",
            ManagementExtension.Provider(FavoriteExtension::class.java)
        )
        connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL)
        connection.addConnectionListener(this)
    }

    /**
     * Nothing is released here; listener cleanup happens in onClose.
     */
    override fun shutdown() {}

    /**
     * Every authentication, resumed or not, starts a new REST fetch on the services scope, so this
     * callback does not wait for it.
     */
    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        Infrastructure.InstanceHolder.getInstance().services.launch {
            fetchFavorites()
        }
    }

    /**
     * Listeners are removed only if a connection was recorded, and removing the provider affects
     * the global ProviderManager.
     */
    override fun onClose() {
        connection?.also {
            ProviderManager.removeExtensionProvider(
                "favorite",
                "jabber:iq:configuration"
            )
            it.removeSyncStanzaListener(stanzaListener)
            it.removeConnectionListener(this)
        }
        connection = null
    }

    /**
     * Matches on id and returns the first match, or null.
     */
    fun findById(favoriteId: String): FavoriteItem? {
        return favorites.value.find { it.id == favoriteId }
    }
}
