/*
 * Tracks the conferences known to the client, at most one per room id when added through
 * upsertConference, and keeps them in step with incoming conference-info messages.
 * applyConferenceInfo creates a missing conference, attaches it to its room and notifies its
 * listeners. autoUpdateVideoQuality moves the active-talker or per-participant video quality one
 * level at a time and posts the change to the REST service from a coroutine. onUpdate stores the
 * XMPP connection and registers a call listener, and onClose undoes both. The listener set
 * receives room-locked notices and is emptied on shutdown.
 */
package conference

import app.capabilities.Capabilities
import app.manager.CallbackListener
import app.network.api.RetrofitBuilder
import app.room2.Room
import app.room2.RoomParticipantInfo
import app.rtc.stats.CallListener
import app.rtc.stats.CallSession
import app.rtc.stats.PeerSession
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.conference.ConferenceInfoExtension
import app.call.control.ConfigStore
import com.torvitec.infra.manager.webrtc.CallManager
import conference2.UpdateConferenceBody
import infrastructure.ConferenceChangeListener
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class ConferenceMgr(
    capabilities: Capabilities?,
    private val telephonyMgr: CallManager,
    private val applicationData: ConfigStore
) : CallbackListener, ShutdownAware {
    /**
     * Set by onUpdate and cleared by onClose; subscribeToVideoCoroutine reads its resource as the
     * session it subscribes for.
     */
    @JvmField
    var xmppConnection: AbstractXMPPConnection? = null
    /**
     * upsertConference adds under the instance lock, while findConference reads a snapshot of this
     * list without taking that lock.
     */
    private val conferences: MutableList<Conference> = CopyOnWriteArrayList()
    /**
     * Told roomLocked by onRoomChanged and emptied by shutdown.
     */
    @JvmField
    val listeners: MutableSet<ConferenceChangeListener> = CopyOnWriteArraySet()
    /**
     * Registered in onUpdate and removed in onClose; only sharing changes have an effect.
     */
    private val callListener: CallListener = object : CallListener {
        override fun onLocalMediaChanged(call: CallSession, sent: Boolean) {
            // Not used in conferences
        }

        override fun onRemoteMediaChanged(call: CallSession, received: Boolean) {
            // Not used in conferences
        }

        override fun onSharingChanged(call: CallSession, sharing: Boolean) {
            // The call's callType is used as the room id to look up the conference.
            val conference = findConference(call.callType)
            if (conference == null) {
                return
            }
            // Sharing changes in non-webinar conferences are ignored.
            if (conference.webinar) {
                // resubscribe to host video while sharing
                conference.subscribeWebinarVideos(
                    conference.webinarHost,
                    null,
                    conference.sharingParticipants
                )
            }
        }
    }

    /**
     * An existing conference with the same roomId keeps its own participants and only takes
     * organizerId and webinar, then notifies its listeners; a new conference is added without any
     * notification.
     */
    fun upsertConference(conference: Conference) {
        synchronized(this) {
            val current = findConference(conference.roomId)
            if (current != null) {
                current.organizerId = conference.organizerId
                current.webinar = conference.webinar
                current.notifyListeners()
            } else {
                conferences.add(conference)
            }
        }
    }

    fun autoUpdateVideoQuality(
        room: Room,
        participant: ConferenceParticipant?,
        reduceQuality: Boolean
    ) {
        Logger.info(
            TAG,
            ">autoUpdateVideoQuality " + (if (reduceQuality) "reduceQuality" else "improveQuality")
        )
        // The room's listenerRegistry holds the conference that applyConferenceInfo attached.
        val conference = room.listenerRegistry
        if (conference == null) {
            Logger.warn(TAG, "conference is null")
            return
        }

        // The work runs on the services scope, so this method returns at once; each early return
        // below only ends the coroutine, and no request is sent.
        Infrastructure.InstanceHolder.getInstance().services.launch {
            val updateCmd: UpdateConferenceBody
            // With no participant, the conference-wide level is adjusted with no settings to fall
            // back on, so improving from HIGH yields null.
            if (participant == null) {
                // update active talker
                val newValue = resolveQualityLevel(
                    conference.videoQuality,
                    null,
                    reduceQuality
                )
                if (conference.videoQuality === newValue) {
                    Logger.warn(
                        TAG,
                        "active talker already in " + newValue + " quality level"
                    )
                    return@launch
                }
                conference.videoQuality = newValue
                updateCmd = UpdateConferenceBody(null, newValue)
            } else {
                // Per-participant levels change only when raisedHand is true.
                if (!participant.raisedHand) {
                    Logger.warn(
                        TAG,
                        "video publisher " + participant.userId + " not in multi-video quality mode, quality level ignored"
                    )
                    return@launch
                }
                val newValue = resolveQualityLevel(
                    participant.presence,
                    participant.attributes,
                    reduceQuality
                )
                if (participant.presence === newValue) {
                    Logger.warn(
                        TAG,
                        "video publisher " + participant.userId + " already in " + newValue + " quality level"
                    )
                    return@launch
                }
                participant.presence = newValue
                // Clearing presence makes the next call treat the participant as following
                // attributes; for example, reducing with HIGH attributes then gives MEDIUM.
                if (newValue == participant.attributes) {
                    // the same as what settings impose
                    participant.presence = null
                } else {
                    participant.presence = newValue
                }
                updateCmd = UpdateConferenceBody(participant.userId, newValue)
            }

            // The result of the call is not inspected, so the local level stays changed even if
            // the update fails.
            RetrofitBuilder.authService.updateRoomUser(room.id, applicationData.userId ?: "", updateCmd)
        }
    }

    // Next quality level: reducing drops to LOW (MEDIUM when only the HIGH setting applies),
    // improving steps LOW -> MEDIUM -> HIGH, otherwise falls back to the settings level
    private fun resolveQualityLevel(
        current: Priority?,
        settings: Priority?,
        reduceQuality: Boolean
    ): Priority? {
        if (reduceQuality) {
            if (current == null) {
                if (settings == Priority.HIGH) {
                    return Priority.MEDIUM
                }
                return Priority.LOW
            }
            return Priority.LOW
        }
        // Improving from HIGH or from null returns settings; when that equals current (HIGH with
        // HIGH settings), the caller logs and sends nothing.
        return when (current) {
            Priority.LOW -> Priority.MEDIUM
            Priority.MEDIUM -> Priority.HIGH
            else -> settings
        }
    }

    fun findConference(roomId: String?): Conference? {
        return conferences.firstOrNull { it.roomId == roomId }
    }

    /** Ends the distant video session of a participant the user no longer follows. */
    fun terminatePeer(room: Room, participant: ConferenceParticipant) {
        // Every distant-video peer session of the participant is hung up, not only the first one.
        telephonyMgr.peerSessions
            .filter { it.mediaType == PeerSession.CallMediaType.DISTANT_VIDEO && it.participantId == participant.userId }
            .forEach { telephonyMgr.hangUpPeerSession(it) }
        // Dropping the participant by userId stops subscribeToVideoCoroutine from treating it as
        // already subscribed; nothing changes when room.role is null.
        room.role?.subscribedVideos?.removeIf { it.userId == participant.userId }
    }

    override fun onUpdate(xmppConnection: WebSocketConnection) {
        this.xmppConnection = xmppConnection
        telephonyMgr.addCallListener(callListener)
    }

    /**
     * Applies a conference-info message to the conference of its room, which is created (and
     * attached to the room) when it is not known yet; the conference's listeners are told once.
     */
    fun applyConferenceInfo(info: ConferenceInfoExtension, room: Room?) {
        // A new conference counts as a webinar when the message carries a webinar part; the room
        // stores it as listenerRegistry, which is where autoUpdateVideoQuality looks.
        val conference = findConference(info.roomId) ?: Conference(info.roomId, info.webinar != null).also {
            upsertConference(it)
            room?.setListenerRegistry(it)
        }
        info.conferenceState?.let { conference.setConfState(it) }
        info.participants?.let { conference.updateParticipants(it) }
        info.addedParticipants?.let { conference.updateParticipants(it) }
        info.updatedParticipants?.let { conference.updateParticipants(it) }
        // Removals run after the additions and updates and match either userId or jidIm, so an id
        // that is both added and removed ends up absent.
        info.removedParticipantIds?.forEach { id ->
            conference.participants.removeIf { it.userId == id || it.jidIm == id }
        }
        info.publishers?.let { conference.updatePublishers(it) }
        info.webinar?.stage?.actors?.let { conference.updateFromWebinarExtension(it) }
        conference.notifyListeners()
    }

    fun onRoomChanged(room: RoomParticipantInfo) {
        // Only a non-organizer in a locked room triggers roomLocked; a null role triggers nothing.
        if (room.role != null && !room.role!!.isOrganizer && room.isLocked) {
            for (listener in listeners) listener.roomLocked()
        }
    }

    /**
     * Only the listeners are cleared; the conferences and the call listener stay until onClose.
     */
    override fun shutdown() {
        listeners.clear()
    }

    override fun onClose() {
        xmppConnection = null
        telephonyMgr.removeCallListener(callListener)
    }

    companion object {
        const val TAG = "ConferenceMgr"
    }
}
