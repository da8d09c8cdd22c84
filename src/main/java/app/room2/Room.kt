/*
 * Holds a serializable room record whose displayed name, creator and own participant are worked
 * out at read time from shared managers reached through InstanceHolder. Participants live in
 * participantStore, and unsubscribedParticipants is searched only when the current user is not
 * found there. Changes reach the room in two ways: copyFrom overwrites its fields from another
 * room and then calls onRoomUpdated on every change listener, and a Conference attached with
 * setListenerRegistry has its callbacks forwarded to the same listeners. Equality and hashing use
 * only id.
 */
package app.room2

import app.conference.ConferenceOptions
import conference.Conference
import conference.ConferenceParticipant
import contact.FileReceptionPolicy
import infrastructure.Infrastructure.InstanceHolder
import java.util.Date
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonObject
import logging.Logger
import app.serializers.DateSerializer
import app.serializers.StringListSerializer
import list.ArrayItemList

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("com.torvitec.infra.manager.room.Room")
class Room : RoomParticipantInfo, Cloneable {
    // A webinar registered under this room's id provides the displayed name
    var name: String = ""
        get() {
            val webinar = InstanceHolder.getInstance().webinarMgr.findWebinarById(this.id)
            if (webinar != null) {
                return webinar.name
            }
            return field
        }
    var topic: String = ""
    override var jid: String = ""
    override var id: String = ""
        /**
         * id can be written only from inside this class, through setId or copyFrom.
         */
        private set
    var creator: String = ""
        get() = if (this.isOwnedByGroup || this.isOwnedByRoomAdmin) "" else field
    var conversationId: String = ""
    var visibility: String = ""
    @Serializable(with = DateSerializer::class)
    var creationDate: Date? = null
    @Serializable(with = DateSerializer::class)
    var lastActivityDate: Date? = null
    var customData: JsonObject? = null
    var activeUsersCounter: Int = 0
    var joinInProgress: Boolean = false
    var isActive: Boolean = false
    var autoRegister: LockMode = LockMode.UNLOCK
    var isAutoAcceptInvitation: Boolean = false
    @JsonNames("tags")
    var roomTags: MutableList<RoomTag> = ArrayList()
    var containerId: String? = null
    var isAlertNotificationEnabled: Boolean = false
    var isOwnedByGroup: Boolean = false
    var isOwnedByRoomAdmin: Boolean = false
    var groupId: String? = null
    var hasNoAvatarOnServer: Boolean = false
    var lastAvatarUpdateDate: String = ""
    var hasLobby: Boolean = false
    var conference: ConferenceOptions = ConferenceOptions()
    @Transient
    var listenerRegistry: Conference? = null
        private set
    val users: List<RoomParticipant> = ArrayList()
    @Serializable(with = StringListSerializer::class)
    var contentToClear: List<String> = ArrayList()
    var receivedFilePolicy: FileReceptionPolicy = FileReceptionPolicy.ALLOWED
    var shareFileCustomisation: FileReceptionPolicy = FileReceptionPolicy.ALLOWED
    @Transient
    var participantStore: ArrayItemList<RoomParticipant> = ArrayItemList()
    var unsubscribedParticipants: List<RoomParticipant>? = null
    val changeListeners: MutableSet<RoomListener> = LinkedHashSet()

    @Transient
    private val roomChangeListener = object : Conference.ConferenceListener {
        override fun onConferenceUpdated() {
            // A conference update reaches room listeners as onRoomAdded, through
            // notifyListenersOfChange.
            this@Room.notifyListenersOfChange()
        }

        override fun onParticipantsChanged(onStageParticipants: ArrayList<ConferenceParticipant>) {
            // A participant change is reported without the changed participants.
            synchronized(this@Room.changeListeners) {
                val listeners = this@Room.changeListeners.toTypedArray()
                for (listener in listeners) {
                    listener.onConferenceParticipantsChanged(this@Room)
                }
            }
        }
    }

    override val isModerator: Boolean
        get() {
            // This is true whenever the conference options carry any non-null webinar.
            return this.conference.webinar != null
        }

    /**
     * With debug enabled the full name is returned. Otherwise a name shorter than two characters
     * becomes "x", and a longer one keeps its first and last characters around four x's, so
     * "Kitchen" becomes "Kxxxxn".
     */
    fun getMaskedName(): String {
        val name = this.name
        if (name == null) {
            return ""
        }
        val configStore = InstanceHolder.getInstance().platformServices.configStore
        return if (configStore.isDebugEnabled()) {
            name
        } else if (name.length < 2) {
            "x"
        } else if (name.length < 2) {
            "x"
        } else {
            "${name.first()}${"x".repeat(4)}${name.last()}"
        }
    }

    override val isLocked: Boolean
        get() {
            val ownParticipant = this.getOwnParticipant()
            // If no own participant is found, null is compared with ACCEPTED and the result is
            // false.
            return ownParticipant?.status == ParticipantStatus.ACCEPTED
        }

    fun setId(id: String) {
        this.id = id
    }

    fun copyFrom(otherRoom: Room) {
        // This reads through the getter, so it copies the webinar name when a webinar exists for
        // otherRoom's id.
        this.name = otherRoom.name
        this.visibility = otherRoom.visibility
        this.topic = otherRoom.topic
        this.jid = otherRoom.jid
        this.setId(otherRoom.id)
        this.creator = otherRoom.creator
        this.conversationId = otherRoom.conversationId
        this.creationDate = otherRoom.creationDate
        this.lastActivityDate = otherRoom.lastActivityDate
        // customData, conference, contentToClear and roomTags are assigned by reference, so both
        // rooms share the same objects afterwards.
        this.customData = otherRoom.customData
        this.activeUsersCounter = otherRoom.activeUsersCounter
        this.conference = otherRoom.conference
        // Taking over the registry detaches this room's listener from its previous Conference and
        // attaches it to otherRoom's.
        this.setListenerRegistry(otherRoom.listenerRegistry)
        this.lastAvatarUpdateDate = otherRoom.lastAvatarUpdateDate
        this.hasNoAvatarOnServer = otherRoom.hasNoAvatarOnServer
        this.isOwnedByGroup = otherRoom.isOwnedByGroup
        this.isOwnedByRoomAdmin = otherRoom.isOwnedByRoomAdmin
        this.groupId = otherRoom.groupId
        this.participantStore.replaceAll(otherRoom.participantStore.snapshot())
        this.hasLobby = otherRoom.hasLobby
        this.contentToClear = otherRoom.contentToClear
        this.receivedFilePolicy = otherRoom.receivedFilePolicy
        this.shareFileCustomisation = otherRoom.shareFileCustomisation
        val unsubscribedParticipants = otherRoom.unsubscribedParticipants
        // A null list on otherRoom keeps this room's current unsubscribedParticipants.
        if (unsubscribedParticipants != null) {
            this.unsubscribedParticipants = unsubscribedParticipants
        }
        this.isActive = otherRoom.isActive
        this.autoRegister = otherRoom.autoRegister
        this.isAlertNotificationEnabled = otherRoom.isAlertNotificationEnabled
        this.roomTags = otherRoom.roomTags
        this.containerId = otherRoom.containerId
        // Listeners are notified once, after every field is copied, so they see the finished
        // state.
        this.notifyListenersOfUpdate()
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // super.clone is shallow, so changeListeners, listenerRegistry and the roomChangeListener
        // object are shared with the original. Only participantStore and roomTags are given new
        // containers below.
        val clone = super.clone() as Room
        try {
            clone.participantStore = ArrayItemList<RoomParticipant>().apply {
                // The new store starts with the original's store listeners and items, so later
                // edits to either store leave the other unchanged.
                listeners.addAll(this@Room.participantStore.listeners)
                items.addAll(this@Room.participantStore.items)
            }

            for (participant in this.participantStore.snapshot()) {
                // Unsubscribed participants are dropped from the clone's store only, while the
                // original keeps them.
                if (participant.status == ParticipantStatus.UNSUBSCRIBED) {
                    clone.participantStore.remove(participant)
                }
            }

            clone.roomTags = ArrayList(this.roomTags)

            return clone
        } catch (cloneNotSupportedException: CloneNotSupportedException) {
            Logger.error("Room", cloneNotSupportedException.message)

            return clone
        }
    }

    public override fun equals(other: Any?): Boolean {
        // Two instances with the same id compare equal whatever their other fields hold, which
        // matches hashCode below.
        return (other is Room && (other as Room).id == this.id)
    }

    public override fun hashCode(): Int {
        return this.id.hashCode()
    }

    fun getOwnParticipant(): RoomParticipant? {
        // The current user's id is looked up first in a snapshot of the store, then in
        // unsubscribedParticipants, and null is returned if it appears in neither.
        val participant = this.participantStore.snapshot().firstOrNull {
            it.userId == InstanceHolder.getInstance().userMgr.user.id
        }
        if (participant == null) {
            return this.unsubscribedParticipants?.firstOrNull {
                it.userId == InstanceHolder.getInstance().userMgr.user.id
            }
        }

        return participant
    }

    public fun isParticipating(): Boolean {
        val participant = this.getOwnParticipant()
        // UNSUBSCRIBED still counts as participating, while any other status, or no participant at
        // all, gives false.
        return when (participant?.status) {
            ParticipantStatus.ACCEPTED,
            ParticipantStatus.PENDING,
            ParticipantStatus.UNSUBSCRIBED,
            ParticipantStatus.INVITED -> true
            else -> false
        }
    }

    public fun notifyListenersOfChange() {
        synchronized(this.changeListeners) {
            // Listeners are copied to an array while the set's lock is held, so a callback that
            // adds or removes listeners on this thread does not disturb the loop.
            val listeners = this.changeListeners.toTypedArray()
            for (listener in listeners) {
                listener.onRoomAdded(this)
            }
        }
    }

    public fun notifyListenersOfUpdate() {
        synchronized(this.changeListeners) {
            val listeners = this.changeListeners.toTypedArray()
            for (listener in listeners) {
                listener.onRoomUpdated(this)
            }
        }
    }

    public fun setListenerRegistry(registry: Conference?) {
        // The listener is removed from any previous registry first, so passing null simply
        // detaches the room.
        this.listenerRegistry?.listeners?.remove(this.roomChangeListener)
        this.listenerRegistry = registry
        if (registry != null) {
            registry.listeners.add(this.roomChangeListener)
        }
    }

    override val role: Conference?
        get() = this.listenerRegistry
}
