/*
 * Holds the user's rooms in roomList, with activeRooms, invitedRooms and pendingRooms as side
 * sets. onUpdate registers the extension providers and a sync stanza listener on the connection,
 * and onClose unregisters them. After a fresh authentication, the room lists are reloaded on the
 * shared services scope, every known room is joined, and lobbies are fetched. Room messages reach
 * handleStanza, which reads each extension and launches the matching handler. A room that fails to
 * join is retried by a timer. pendingRooms keeps removed rooms out of the database load until
 * addOrUpdateRoom brings them back.
 */
package app.room2

import app.capabilities.CapabilitiesManager
import app.chat.ChatDataStore
import app.manager.CallbackListener
import app.manager.ChatManager
import app.routing.SyncMessageListener
import app.telephony.ReferContext
import app.user.UserMgr
import app.webinar.WebinarMgr
import app.xmpp.WebSocketConnection
import com.torvitec.infra.manager.webrtc.CallManager
import com.torvitec.infra.xmpp.packetextension.conference.ConferenceInfoExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.RoomExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.RoomLobbyExtension
import com.torvitec.infra.xmpp.packetextension.muc.RainbowGroupChatInvitationExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension.RoomEventType
import conference.ConferenceMgr
import contact.Contact
import contact.ContactCacheMgr
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import list.ArrayItemList
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

/**
 * The rooms (bubbles) of the user. They are loaded from the database, then from the server once
 * signed in; the rooms the user has accepted are joined as multi-user chats, and the room events
 * that the server sends (invitations, room changes, lobbies, conferences) are followed.
 */
class RoomManager(
    chatManager: ChatManager,
    contactCacheMgr: ContactCacheMgr,
    databaseMgr: ChatDataStore,
    capabilities: CapabilitiesManager,
    conferenceMgr: ConferenceMgr,
    userManager: UserMgr,
    callManager: CallManager,
    webinarMgr: WebinarMgr
) : CallbackListener, ConnectionListener, ShutdownAware {
    val roomStore = chatManager
    val dataStore = databaseMgr
    val contactManager = contactCacheMgr
    val conferenceManager = conferenceMgr
    val webinarManager = webinarMgr
    val userSession = userManager
    /**
     * Set by onUpdate and cleared by onClose; while it is null, joins and the leave step of
     * removeRoom do nothing.
     */
    var connection: AbstractXMPPConnection? = null
        private set

    /** Every known room, one instance per room. */
    val roomList = ArrayItemList<Room>()
    /** The rooms of the last server lists: accepted ones and the ones the user is invited to. */
    val activeRooms: MutableSet<Room> = LinkedHashSet()
    val invitedRooms: MutableSet<Room> = LinkedHashSet()
    /** Rooms that a server list must not bring back. */
    val pendingRooms: MutableSet<Room> = ConcurrentHashMap.newKeySet()
    /** Users waiting in a room's lobby, by room id or jid. */
    val roomEvents: MutableMap<String, List<Contact>> = ConcurrentHashMap()

    /**
     * Added in onUpdate and removed in onClose with this same instance, which the removal needs.
     */
    private val stanzaListener = SyncMessageListener(this, 1)
    /**
     * The timer's thread is a daemon (the true argument), so pending rejoins never keep the
     * process alive; all rejoin tasks share this one thread and run one at a time.
     */
    private val rejoinTimer = Timer("RoomRejoin", true)

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // ProviderManager is global, so these extensions are parsed on every connection until
        // onClose removes them.
        ProviderManager.addExtensionProvider(RoomMultiUserChatEventExtension.ELEMENT, RoomMultiUserChatEventExtension.NAMESPACE,
            RoomMultiUserChatEventExtension.Provider())
        ProviderManager.addExtensionProvider(RainbowGroupChatInvitationExtension.ELEMENT, RainbowGroupChatInvitationExtension.NAMESPACE,
            RainbowGroupChatInvitationExtension.Provider())
        ProviderManager.addExtensionProvider(ConferenceInfoExtension.ELEMENT, ConferenceInfoExtension.NAMESPACE,
            ConferenceInfoExtension.Provider())
        // Room and lobby notices share ManagementExtension's namespace, so the element name picks
        // the class, e.g. RoomLobbyExtension.ELEMENT is parsed into RoomLobbyExtension.
        ProviderManager.addExtensionProvider(RoomExtension.ELEMENT, ManagementExtension.NAMESPACE,
            ManagementExtension.Provider(RoomExtension::class.java))
        ProviderManager.addExtensionProvider(RoomLobbyExtension.ELEMENT, ManagementExtension.NAMESPACE,
            ManagementExtension.Provider(RoomLobbyExtension::class.java))
        // A sync listener handles stanzas in arrival order; the filter lets through only normal,
        // chat and groupchat messages.
        connection.addSyncStanzaListener(stanzaListener, OrFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageTypeFilter.GROUPCHAT))
        connection.addConnectionListener(this)
    }

    /** A fresh login reloads the room lists from the server and joins the rooms. */
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        if (resumed) return
        Infrastructure.InstanceHolder.getInstance().services.launch {
            // The steps run in order inside one coroutine, so accepted rooms and then invitations
            // are refreshed before the join loop reads roomList.
            refreshAllRoomsCoroutine(activeRooms, 0, listOf(ParticipantStatus.ACCEPTED.value), this@RoomManager)
            refreshAllInvitedBubblesSuspend(this@RoomManager)
            // Joins run one at a time; rooms the user has not accepted are skipped inside
            // joinRoomIfNeeded.
            for (room in roomList.snapshot()) joinRoomIfNeeded(room)
            fetchLobbies()
        }
    }

    /** Messages of the rooms: invitations, room and lobby changes, conference states and room events. */
    fun handleStanza(stanza: Stanza) {
        // The listener's filter in onUpdate lets through only messages.
        val message = stanza as Message
        // A delay element marks a replayed message; several branches below act only when it is
        // absent.
        val delay = DelayInformation.from(message)
        val scope = Infrastructure.InstanceHolder.getInstance().services
        val invitation = message.getExtension(RainbowGroupChatInvitationExtension::class.java)
        // Only live invitations are handled, so a replayed invitation is not processed again.
        if (invitation != null && delay == null) {
            scope.launch { handleRoomInvitationSuspend(invitation.roomJid, this@RoomManager) }
        }
        message.getExtension(RoomExtension::class.java)?.let { notice ->
            val state = notice.room ?: return@let
            val room = findRoomByJid(state.jid)
            // RoomState.roomId holds the notice's userjid: the user whose status changed.
            val ownStatus = state.roomId == null || state.roomId == connection?.user?.asBareJid()?.toString()
            scope.launch {
                // E.g. action "delete" on a known room removes it, UNSUBSCRIBED for the user
                // removes it, ACCEPTED for the user takes the delayed path, and anything else,
                // including an unknown room, goes to onRoomChangeSuspend.
                when {
                    room != null && (notice.action == "delete" || ownStatus && state.status in LEFT) -> removeRoom(room)
                    room != null && ownStatus && state.status == ParticipantStatus.ACCEPTED -> onRoomChangeDelayedSuspend(room, this@RoomManager)
                    else -> onRoomChangeSuspend(state, this@RoomManager)
                }
            }
        }
        // A lobby notice names only the room, so its users are fetched from the server.
        message.getExtension(RoomLobbyExtension::class.java)?.roomId?.let { roomId ->
            scope.launch { fetchUsersInLobby(roomId) }
        }
        // Conference info is applied at once, even when the room is unknown (null); only webinar
        // info launches more work, with the invitation and delay passed along.
        message.getExtension(ConferenceInfoExtension::class.java)?.let { info ->
            conferenceManager.applyConferenceInfo(info, findRoomByJid(info.roomId))
            if (info.webinar != null) {
                scope.launch { onConferenceChange(info, invitation, delay) }
            }
        }
        // Messages with no room event, or from a room that is not in roomList, end here; the room
        // is matched by the sender's bare jid.
        val event = message.getExtension(RoomMultiUserChatEventExtension::class.java) ?: return
        val room = findRoomByJid(message.from?.asBareJid()?.toString()) ?: return
        // CONFERENCE_ADD passes the delay on; the cleanup for invitation, join and leave runs only
        // for live events; other types are ignored.
        when (event.eventType) {
            RoomEventType.CONFERENCE_ADD -> scope.launch { onConferenceAdd(room, delay) }
            RoomEventType.CONFERENCE_REMOVE -> scope.launch { onRoomEventSuspend(room, this@RoomManager) }
            RoomEventType.INVITATION, RoomEventType.JOIN, RoomEventType.LEAVE ->
                if (delay == null) scope.launch { onRoomEventCleanupSuspend(room, this@RoomManager) }
            else -> {}
        }
    }

    /** A room deleted on the server or left by the user leaves the room list and its group chat; its conversation is deleted. */
    suspend fun removeRoom(room: Room) {
        roomList.remove(room)
        activeRooms.remove(room)
        invitedRooms.remove(room)
        // Added to pendingRooms so that getRoomsFromDB filters the room out; only addOrUpdateRoom
        // takes it out again.
        pendingRooms.add(room)
        // The chat is left only if it is joined; runCatching swallows a failed leave so the
        // conversation is still refreshed.
        connection?.let { MultiUserChatManager.getInstanceFor(it).getMultiUserChat(JidCreate.entityBareFrom(room.jid)) }
            ?.takeIf { it.isJoined }?.let { chat -> runCatching { chat.leave() } }
        getConversation(room.jid)?.let { onRoomChangeRefreshSuspend(it, this) }
    }

    /** Rooms stored by the last session, available before the server answers. */
    fun getRoomsFromDB() {
        // Replaces the whole list and drops rooms removed in this session; an empty store empties
        // roomList.
        roomList.replaceAll(dataStore.getRoomsList().filter { it !in pendingRooms })
    }

    /** Looks a room up by its jid or by its id (callers hold either). */
    fun findRoomByJid(jidOrId: String?): Room? =
        if (jidOrId.isNullOrEmpty()) null else roomList.items.firstOrNull { it.jid == jidOrId || it.id == jidOrId }

    /** The conversation of a room, from the chat manager. */
    fun getConversation(jid: String?) = roomStore.findConversation(jid)

    /** Fetches the room from the server and stores it; the value is the stored room. */
    suspend fun resolveRoomAsync(room: RoomParticipantInfo): RainbowResult<RoomParticipantInfo?> = getRoomData(room)

    /**
     * Adds the room, or copies it into the known room with the same id, stores it and tells the
     * conference manager (a locked room matters to its conference).
     */
    fun addOrUpdateRoom(room: Room) {
        // Taken out of pendingRooms first, so a room removed earlier can come back when the server
        // lists it again.
        pendingRooms.remove(room)
        // Matched by id, e.g. a server copy of a known room has the same id but is another
        // instance, so its data is copied into the one already in roomList, keeping one instance
        // per room.
        val known = findRoomByJid(room.id)
        if (known == null) {
            roomList.add(room)
        } else if (known !== room) {
            known.copyFrom(room)
        }
        // The room stored and reported is always the instance held in roomList.
        dataStore.setRoom(known ?: room)
        conferenceManager.onRoomChanged(known ?: room)
    }

    /** Puts the rooms of the server lists into the known rooms. */
    fun updateVisibleRooms() {
        // A room in both sets is processed once, since + forms a set union.
        for (room in activeRooms + invitedRooms) addOrUpdateRoom(room)
    }

    fun notifyRoomListeners() {
        // Fires roomList's change listeners without changing the list.
        roomList.notifyChanged()
    }

    /** Fills the room's participants from its user list; unknown users are resolved in the background. */
    fun addRoomContacts(room: Room) {
        // Participants are replaced with the full user list first, so unknown users are listed
        // while they are resolved.
        room.participantStore.replaceAll(room.users)
        val unknown = LinkedHashSet<Contact>()
        for (user in room.users) {
            // Only users missing from the contact cache get a new contact holding their id and
            // jid.
            if (contactManager.getContactFromIdInternal(user.userId) == null) {
                unknown.add(contactManager.createContactIfNotExistOrUpdate(Contact().also { it.id = user.userId; it.jid = user.jid }))
            }
        }
        if (unknown.isNotEmpty()) {
            // One background job resolves all unknown users together; none is launched when every
            // user is known.
            Infrastructure.InstanceHolder.getInstance().services.launch { ResolveRoomParticipantsJob(this@RoomManager, unknown).resolve() }
        }
    }

    /** The contacts of a room's lobby users; those not yet resolved are resolved in the background. */
    fun registerContacts(users: List<RoomParticipant>, roomId: String): List<Contact> {
        val contacts = LinkedHashSet<Contact>()
        for (user in users) {
            // Unlike addRoomContacts, every lobby user goes to the resolve job, known or not, and
            // the job is launched even for an empty list.
            contacts.add(contactManager.getContactFromIdInternal(user.userId)
                ?: contactManager.createContactIfNotExistOrUpdate(Contact().also { it.id = user.userId; it.jid = user.jid }))
        }
        Infrastructure.InstanceHolder.getInstance().services.launch { ResolveLobbyUsersJob(this@RoomManager, contacts, roomId).resolve() }
        // The LinkedHashSet drops duplicate contacts and keeps the lobby order.
        return contacts.toList()
    }

    /** A room with a conference session gets its conference, kept by the conference manager. */
    fun checkConferenceInRoom(room: Room) {
        // Only the first session is used; a room with no session gets no conference.
        val session = room.conference.sessions.firstOrNull() ?: return
        // An existing conference with the room's id is reused; a new one is built from the room id
        // and whether the room has a webinar.
        val conference = conferenceManager.findConference(room.id) ?: conference.Conference(room.id, room.conference.webinar != null)
        conference.organizerId = session.ownerId
        conferenceManager.upsertConference(conference)
        // Set on the room only after the conference manager has stored it.
        room.setListenerRegistry(conference)
    }

    /** A webinar room joins its webinar session in the background. */
    fun checkWebinarInRoom(room: Room) {
        val webinar = room.conference.webinar ?: return
        Infrastructure.InstanceHolder.getInstance().services.launch { checkWebinarInRoomAndNotify(webinar.id, room) }
    }

    /** Joins a room of a webinar the user has just joined; a replayed (delayed) event opens nothing. */
    suspend fun openRoomByJid(jid: String, delayInformation: DelayInformation?) {
        if (delayInformation == null) processStanza(jid)
    }

    /** Joins the multi-user chat of a room the user has accepted, and retries later if that fails. */
    fun joinRoomIfNeeded(room: Room?) {
        val connection = connection ?: return
        // E.g. an empty jid, or the user's own status INVITED or PENDING, means no join.
        if (room == null || room.jid.isEmpty() || room.getOwnParticipant()?.status != ParticipantStatus.ACCEPTED) return
        val chat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(room.jid))
        // getMultiUserChat returns the manager's instance for that jid, so isJoined reflects
        // earlier joins.
        if (chat.isJoined) return
        joinChat(chat, room)
        // joinChat swallows its errors, so success is read back from isJoined; a failed join is
        // retried after REJOIN_DELAY_MS, 10 s.
        if (!chat.isJoined) scheduleRejoin(chat, room)
    }

    /**
     * One join attempt, without history (messages come from the archive); a failure is only logged. None while the
     * stream is not authenticated (a resume pending): a presence sent before that makes the server close the stream.
     */
    fun joinChat(chat: MultiUserChat, room: Room) {
        val connection = connection?.takeIf { it.isAuthenticated } ?: return
        // Stops overlapping joins of the same room; the finally block always clears the flag.
        if (room.joinInProgress) return
        room.joinInProgress = true
        try {
            // The nickname is the user's full jid, used as a resource part.
            val nickname = Resourcepart.from(connection.user.toString())
            chat.join(chat.getEnterConfigurationBuilder(nickname).requestNoHistory().build())
            Logger.info(TAG, "room joined: ${room.getMaskedName()}")
        } catch (e: Exception) {
            Logger.warn(TAG, "join room failed: ${room.getMaskedName()} $e")
        } finally {
            room.joinInProgress = false
        }
    }

    fun scheduleRejoin(chat: MultiUserChat, room: Room) {
        // Each failure schedules one task on the shared daemon timer, to run 10 s later.
        rejoinTimer.schedule(RejoinRoomTask(chat, this, room), REJOIN_DELAY_MS)
    }

    /** A refer to a room's conference waits until the room is known, then joins the room. */
    fun handleReferTo(jid: String, referContext: ReferContext?) {
        val room = findRoomByJid(jid)
        if (room == null) {
            // A RoomJoinCallback waits on roomList for the room to appear, carrying the refer
            // context with it.
            roomList.listeners.add(RoomJoinCallback(this, jid, referContext))
            return
        }
        joinRoomIfNeeded(room)
    }

    override fun shutdown() {
        // Drops every roomList listener, including waiting RoomJoinCallbacks; the connection is
        // left for onClose.
        roomList.listeners.clear()
    }

    override fun onClose() {
        // Removes the same element and namespace pairs that onUpdate registered, so no provider
        // outlives the session.
        ProviderManager.removeExtensionProvider(RoomMultiUserChatEventExtension.ELEMENT, RoomMultiUserChatEventExtension.NAMESPACE)
        ProviderManager.removeExtensionProvider(RainbowGroupChatInvitationExtension.ELEMENT, RainbowGroupChatInvitationExtension.NAMESPACE)
        ProviderManager.removeExtensionProvider(ConferenceInfoExtension.ELEMENT, ConferenceInfoExtension.NAMESPACE)
        ProviderManager.removeExtensionProvider(RoomExtension.ELEMENT, ManagementExtension.NAMESPACE)
        ProviderManager.removeExtensionProvider(RoomLobbyExtension.ELEMENT, ManagementExtension.NAMESPACE)
        connection?.removeSyncStanzaListener(stanzaListener)
        connection?.removeConnectionListener(this)
        // From here on, joinRoomIfNeeded and the leave step of removeRoom do nothing.
        connection = null
    }

    companion object {
        private const val TAG = "RoomMgr"
        /**
         * Delay before a failed room join is tried again.
         */
        private const val REJOIN_DELAY_MS = 10_000L
        /** The user statuses that take the user out of a room. */
        private val LEFT = setOf(ParticipantStatus.UNSUBSCRIBED, ParticipantStatus.DELETED)

        /** Normal messages that carry a room invitation. */
        val invitationFilter = AndFilter(
            MessageTypeFilter.NORMAL,
            StanzaExtensionFilter(RainbowGroupChatInvitationExtension.ELEMENT, RainbowGroupChatInvitationExtension.NAMESPACE)
        )
    }
}
