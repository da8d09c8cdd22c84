/*
 * ChannelManager keeps an in-memory cache of Channel objects in step with the server. onUpdate
 * stores the XMPP connection, registers this object for connection events, adds the stanza
 * listener and installs the extension providers that parse channel stanzas. A non-resumed
 * authentication clears the cache and reloads the user's channels over REST. Pushed changes then
 * arrive through onChannelChange, onChannelItem and handlePushMessage, and are merged by id
 * through addOrUpdateChannel. Each merge or delete ends in notifyListeners, while
 * deletionListeners get new-channel and delete events. onClose undoes the onUpdate registrations,
 * and shutdown drops listeners and cached channels.
 */
package app.channel

import app.capabilities.Capabilities
import app.network.api.RetrofitBuilder
import app.webinar.WebinarAndChannelListener
import app.xmpp.WebSocketConnection
import app.manager.CallbackListener
import com.torvitec.infra.xmpp.packetextension.channel.ChannelItemEventExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ChannelExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ChannelSubscriptionExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.MuteExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UnMuteExtension
import contact.ContactCacheMgr
import contact.ErrorFactory
import infrastructure.ChannelEventListener
import infrastructure.Infrastructure
import list.ArrayItemList
import list.ListChangeListener
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.provider.ProviderManager
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult

class ChannelManager(
    internal val channelRepository: ContactCacheMgr,
    private val localStore: Capabilities
) : ConnectionListener, CallbackListener, ShutdownAware {

    /**
     * This is set by onUpdate and read by onClose to remove the same listeners it registered.
     */
    @JvmField
    var connection: AbstractXMPPConnection? = null

    private val channelCache = ArrayItemList<Channel>()
    @JvmField
    val listeners = CopyOnWriteArraySet<ListChangeListener>()
    /**
     * These listeners receive onNewChannel from handlePushMessage, onDeleteChannel from
     * deleteChannel, and onSubscribe from ChannelItem2.isSubscribed.
     */
    internal val deletionListeners = CopyOnWriteArraySet<ChannelEventListener>()

    /**
     * It is registered in onUpdate for headline and normal messages, and removed in onClose.
     */
    private val stanzaListener = WebinarAndChannelListener(this, 1)

    companion object {
        // A known id is updated in place, so references held elsewhere keep seeing current data.
        // The categories of the new channel are added on top of the existing ones rather than
        // replacing them. An unknown id is appended to the cache. List listeners are notified in
        // both cases.
        fun addOrUpdateChannel(manager: ChannelManager, newChannel: Channel) {
            Logger.info("ChannelMgr", "addOrUpdateChannel")
            val channel = manager.findChannelById(newChannel.id)
            if (channel != null) {
                channel.id = newChannel.id
                channel.name = newChannel.name
                channel.topic = newChannel.topic
                channel.category = newChannel.category
                channel.visibility = newChannel.visibility
                channel.creatorId = newChannel.creatorId
                channel.creationDate = newChannel.creationDate
                channel.usersCount = newChannel.usersCount
                channel.subscribersCount = newChannel.subscribersCount
                channel.mode = newChannel.mode
                channel.maxItems = newChannel.maxItems
                channel.userRole = newChannel.userRole
                channel.invited = newChannel.invited
                channel.subscribed = newChannel.subscribed
                channel.muted = newChannel.muted
                channel.avatarId = newChannel.avatarId
                for (s in newChannel.categories) {
                    channel.categories.add(s)
                }
                channel.notifyChanged()
            } else {
                // Only the append is synchronized. findChannelById iterates the items without
                // taking this lock.
                synchronized(manager.channelCache) {
                    manager.channelCache.add(newChannel)
                }
            }

            manager.notifyListeners()
        }
    }

    /**
     * This is a linear scan that returns the first match. Because Kotlin == is null-safe, a null
     * id matches only a channel whose id is null.
     */
    fun findChannelById(channelId: String?): Channel? {
        for (c in channelCache.items)
            if (c.id == channelId) return c
        return null
    }

    /**
     * The item's topic is used as the channel id. The channel is fetched and merged, then
     * announced to deletionListeners through onNewChannel. A failure is only logged.
     */
    fun handlePushMessage(item: ChannelItem2) {
        Logger.debug("ChannelMgr", ">handlePushMessage")

        Infrastructure.InstanceHolder.getInstance().services.launch {
            val result = fetchChannelById(item.topic)

            val channel = result.value
            if (result.isSuccess && channel != null) {
                for (l in deletionListeners) {
                    l.onNewChannel(channel)
                }
            }

            result.error?.let { Logger.warn("ChannelMgr", ">onError $it") }
        }
    }

    /**
     * Fetches a channel and merges it into the cache; the value is the cached instance, which may
     * be the pre-existing object rather than the fetched one.
     */
    suspend fun fetchChannelById(id: String): RainbowResult<Channel> {
        Logger.info("ChannelMgr", ">fetchChannelById")
        val result = RetrofitBuilder.ticketService.getChannel(id)
        val channel = result.value
        // A missing value with no error still yields a failure, so callers never see success with
        // a null channel.
        if (!result.isSuccess || channel == null) return RainbowResult.failure(result.error ?: Failure("Unknown error"))
        // Tagging with "user" before the merge means a channel reached this way counts as one of
        // the user's own. deleteChannel later removes this same tag.
        channel.categories.add(ChannelCategoryType.USER.toString())
        addOrUpdateChannel(this, channel)
        // Looking the id up again returns the cached instance. This is the pre-existing object
        // when the id was already known, not the freshly fetched one.
        val channel2 = findChannelById(channel.id)
        return if (channel2 == null) {
            ErrorFactory.failure("Unknown error")
        } else {
            RainbowResult.success(channel2)
        }
    }

    /**
     * A channel item pushed by the server: added to its channel, which is fetched first when it is
     * not known yet.
     */
    fun onChannelItem(item: ChannelItem2, delayed: Boolean) {
        val scope = Infrastructure.InstanceHolder.getInstance().services
        // A non-null channel starts an AddItemProcessor on the services scope. A null channel
        // drops the item silently.
        val listener = ChannelItemListener { channel ->
            if (channel != null) scope.launch { AddItemProcessor(this@ChannelManager, item, channel, delayed)() }
        }
        val channel = findChannelById(item.topic)
        if (channel != null) {
            listener.onChannelItemUpdated(channel)
        } else {
            // For an unknown channel, ProcessItemEvent is expected to resolve it and then invoke
            // the same listener.
            scope.launch { ProcessItemEvent(this@ChannelManager, item, listener)() }
        }
    }

    fun notifyListeners() {
        for (listener in listeners) listener.onListChanged()
    }

    // override CallbackListener
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        connection.addConnectionListener(this)

        val current: AbstractXMPPConnection? = this.connection
        if (null != current) {
            val filter = OrFilter(MessageTypeFilter.HEADLINE, MessageTypeFilter.NORMAL)
            current.addAsyncStanzaListener(stanzaListener, filter)
        }

        ProviderManager.addExtensionProvider(
            "unmute",
            "jabber:iq:configuration",
            ManagementExtension.Provider(UnMuteExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "mute",
            "jabber:iq:configuration",
            ManagementExtension.Provider(MuteExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "channel",
            "jabber:iq:configuration",
            ManagementExtension.Provider(ChannelExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "channel-subscription",
            "jabber:iq:configuration",
            ManagementExtension.Provider(ChannelSubscriptionExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "event",
            "http://jabber.org/protocol/pubsub#event",
            ChannelItemEventExtension.Provider()
        )
    }

    /**
     * Unknown actions, or a null action or id, are ignored. For the fetch actions,
     * update.channelId takes precedence over the channelId argument.
     */
    fun onChannelChange(action: String?, channelId: String?, update: ChannelUpdate) {
        Logger.debug("ChannelMgr", ">onChannelChange")
        if (channelId == null || action == null) return

        when (action) {
            "update", "add", "subscribe" -> {
                Logger.info("ChannelMgr", "channel $action message received...")
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    fetchChannelById(update.channelId ?: channelId)
                }
            }
            "delete", "remove" -> {
                Logger.info("ChannelMgr", "channel delete message received...")
                // Deletion looks up the channelId argument. An id not in the cache reaches
                // deleteChannel as null, which only logs.
                deleteChannel(findChannelById(channelId))
            }
            "unsubscribe" -> {
                // Unsubscribe looks up update.channelId, not the argument. A channel missing from
                // the cache leaves nothing changed.
                val channel = findChannelById(update.channelId)
                if (channel != null) {
                    // The update's state value becomes the subscriber count.
                    channel.subscribersCount = update.state

                    val descriptorId = update.descriptorId
                    // With a descriptor id, only the users matching that contact are removed and
                    // the channel stays. Without one, the whole channel goes through
                    // deleteChannel.
                    if (descriptorId != null && !descriptorId.isEmpty()) {
                        val contact = channelRepository.getContactFromJid(descriptorId)
                        if (contact != null) {
                            val participantIds = listOfNotNull(contact.id)
                            channel.users.removeIf { participantIds.contains(it.id) }
                            channel.notifyChanged()
                        }
                    } else {
                        deleteChannel(channel)
                    }

                    // This notifies again even after the branch above has already notified or
                    // deleted.
                    channel.notifyChanged()
                    return
                }
            }
        }
    }

    // override ConnectionListener
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        // Only fresh sessions reload, so a resumed stream keeps the cache. The reload also
        // requires the user's useChannelCustomisationAllowed flag.
        if (!resumed) {
            if (Infrastructure.InstanceHolder.getInstance().userMgr.user.useChannelCustomisationAllowed) {
                // The cache is cleared synchronously, before the fetch completes, so list readers
                // see an empty cache until results arrive.
                channelCache.clear()

                Logger.info("ChannelMgr", ">fetchUserChannels")

                Infrastructure.InstanceHolder.getInstance().services.launch {
                    val result = RetrofitBuilder.ticketService.listChannels("full")
                    val list = result.value
                    if (result.isSuccess && list != null) {
                        for (c in list) {
                            c.categories.add(ChannelCategoryType.USER.toString())

                            // Only channels the user is invited to or subscribed to enter the
                            // cache. Every fetched channel is still tagged "user" first.
                            if (c.invited || c.subscribed)
                                addOrUpdateChannel(this@ChannelManager, c)
                        }
                    }

                    result.error?.let { e ->
                        Logger.warn("ChannelMgr", ">fetchUserChannels failed: $e")
                    }
                }
            }
        }
    }

    /**
     * This removes exactly the connection listener, stanza listener and five providers that
     * onUpdate added, using the same element and namespace pairs.
     */
    override fun onClose() {
        val current: AbstractXMPPConnection? = connection
        if (null != current) {
            current.removeConnectionListener(this)
        }
        val current2: AbstractXMPPConnection? = connection
        if (null != current2) {
            current2.removeAsyncStanzaListener(stanzaListener)
        }
        ProviderManager.removeExtensionProvider("unmute", "jabber:iq:configuration")
        ProviderManager.removeExtensionProvider("mute", "jabber:iq:configuration")
        ProviderManager.removeExtensionProvider("channel", "jabber:iq:configuration")
        ProviderManager.removeExtensionProvider("channel-subscription", "jabber:iq:configuration")
        ProviderManager.removeExtensionProvider("event", "http://jabber.org/protocol/pubsub#event")
    }

    /**
     * toString returns the lowercase value, which is the string stored in and removed from
     * Channel.categories.
     */
    enum class ChannelCategoryType(private val value: String) {
        USER("user"), BEST("best"), RECENT("recent"), CATEGORY("category");

        override fun toString(): String {
            return value
        }
    }

    /**
     * An owner's channel leaves the cache outright. For anyone else the "user" tag is dropped and
     * subscribed is cleared. The channel leaves the cache only when no category remains; for
     * example, categories "user" and "best" reduce to "best" and the channel stays cached. Both
     * paths then notify list listeners and deletionListeners.
     */
    private fun deleteChannel(channel: Channel?) {
        Logger.info("ChannelMgr", "deleteChannel")

        if (channel == null) {
            Logger.warn("ChannelMgr", "channel is null")
            return
        }

        if (channel.userRole == ChannelRole.OWNER) {
            synchronized(channelCache) { channelCache.remove(channel) }
        } else {
            channel.categories.remove(ChannelCategoryType.USER.toString())
            channel.subscribed = false

            if (channel.categories.isEmpty()) {
                synchronized(channelCache) { channelCache.remove(channel) }
            }
        }

        notifyListeners()

        for (l in deletionListeners) {
            l.onDeleteChannel(channel)
        }
    }

    /**
     * This clears state only. Connection and provider registrations are undone separately by
     * onClose.
     */
    override fun shutdown() {
        listeners.clear()
        deletionListeners.clear()
        channelCache.clear()
    }
}
