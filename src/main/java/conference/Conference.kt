/*
 * Keeps the client-side model of one conference room: its participant sets, current speaker,
 * state, organizer and listeners. Incoming participant extensions are matched to existing
 * participants by jid, then phone number, then user id. In a regular conference, unknown
 * participants are created; in a webinar they are dropped, and the roster is rebuilt from actor
 * extensions instead. Every updated participant is merged into knownParticipants, which survives
 * clearParticipantSets and is emptied only by a null or inactive conference state. Webinar updates
 * also subscribe to or terminate video peers through the infrastructure singletons before
 * notifying listeners.
 */
package conference

import com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension
import com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension
import com.torvitec.infra.xmpp.packetextension.conference.ConferenceStateExtension
import com.torvitec.infra.xmpp.packetextension.webinar.ActorExtension
import com.torvitec.infra.xmpp.packetextension.webinar.ActorsExtension
import app.telephony.RecordingState
import infrastructure.Infrastructure
import logging.Logger
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class Conference(
    val roomId: String,
    var webinar: Boolean
) : Cloneable {

    /**
     * A plain HashSet; notifyListeners iterates over a copied array, so a listener that adds or
     * removes listeners during its callback does not disturb that loop.
     */
    val listeners: MutableSet<ConferenceListener> = HashSet()
    /**
     * Copy-on-write, so the find methods can iterate while other code replaces the contents; in
     * webinar mode updateFromWebinarExtension replaces the whole set on each actors packet.
     */
    val participants: MutableSet<ConferenceParticipant> = CopyOnWriteArraySet()

    /**
     * For webinar: the actors of type "participant"
     */
    val videoParticipants: MutableSet<ConferenceParticipant> = CopyOnWriteArraySet()
    val subscribedVideos: MutableSet<ConferenceParticipant> = CopyOnWriteArraySet()
    /**
     * Filled by updatePublishers for "sharing" publishers, and in webinar mode replaced by the
     * actors of type "sharing"; its previous contents are the baseline that subscribeWebinarVideos
     * compares against.
     */
    val sharingParticipants: MutableSet<ConferenceParticipant> = CopyOnWriteArraySet()

    var currentSpeaker: ConferenceParticipant? = null
    var confState: ConferenceStateExtension? = null
        private set
    var videoQuality: Priority? = null

    var pendingUpdate: RecordingState? = null

    /**
     * Set to the actor flagged as master in the latest actors extension, or null if none is
     * flagged.
     */
    var webinarHost: ConferenceParticipant? = null

    var organizerId: String? = null

    /**
     * Leaves history and knownParticipants untouched; setConfState clears those as well when the
     * conference ends.
     */
    fun clearParticipantSets() {
        subscribedVideos.clear()
        videoParticipants.clear()
        sharingParticipants.clear()
        participants.clear()
        currentSpeaker = null
    }

    val history: MutableList<ConferenceParticipant> = CopyOnWriteArrayList()
    val knownParticipants: MutableList<ConferenceParticipant> = CopyOnWriteArrayList()

    /**
     * Copies the talking time to the known participant with the same jid or user id,
     * or adds the participant to the known participants
     */
    fun mergeParticipant(participant: ConferenceParticipant) {
        // Serialises merges so that two concurrent calls for the same participant cannot both miss
        // the match and append it twice.
        synchronized(this) {
            val iterator = knownParticipants.iterator()
            while (iterator.hasNext()) {
                val cParticipant = iterator.next()
                val targetJid = participant.jidIm
                // An entry matches if it is the same instance or has an equal non-null jid; the
                // user id is checked only when it is non-empty. A new instance with a null jid and
                // an empty user id therefore never matches and is appended every time.
                if (cParticipant === participant || (targetJid != null && targetJid == cParticipant.jidIm)) {
                    cParticipant.talkingTime = participant.talkingTime
                    // Only the first matching known entry is updated.
                    return
                } else {
                    if (participant.userId.isNotEmpty() && participant.userId == cParticipant.userId) {
                        cParticipant.talkingTime = participant.talkingTime
                        return
                    }
                }
            }
            knownParticipants.add(participant)
        }
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Extensions that are neither found nor created (unknown participants in a webinar) yield null
     * and are skipped, so the result can be shorter than the input.
     */
    fun updateParticipants(list: List<ConferenceParticipantExtension>): ArrayList<ConferenceParticipant> {
        val res = ArrayList<ConferenceParticipant>()
        list.forEach {
            updateParticipant(it)?.let { particiapnt -> res.add(particiapnt) }
        }
        return res
    }

    /**
     * The scalar fields are always overwritten, while talking, userId, jid and phoneNumber are
     * copied only when present, so earlier values survive an extension that omits them.
     */
    fun updateParticipant(extension: ConferenceParticipantExtension): ConferenceParticipant? {
        var conferenceParticipant = getParticipant(extension)
        if (null == conferenceParticipant) {
            if (webinar) {
                return null
            } else {
                conferenceParticipant = ConferenceParticipant()
                participants.add(conferenceParticipant)
            }
        }
        conferenceParticipant.mute = extension.muted
        conferenceParticipant.microphone = extension.microphoneOn
        conferenceParticipant.delegateCapability = extension.delegateCapability
        conferenceParticipant.talkingTime = extension.talkingTime
        conferenceParticipant.tag = extension.associatedGroupName
        conferenceParticipant.participantState = "connected"

        extension.talking?.let {
            conferenceParticipant.speaking = it
        }
        extension.userId?.let {
            conferenceParticipant.userId = it
        }
        extension.jid?.let {
            conferenceParticipant.jidIm = it
        }
        extension.phoneNumber?.let {
            conferenceParticipant.phoneNumber = it
        }

        // Runs after the identity fields are copied, so the match in knownParticipants uses this
        // extension's jid and user id.
        mergeParticipant(conferenceParticipant)

        return conferenceParticipant
    }

    /**
     * A participant with an empty phone number never matches, so a null or empty endpointId
     * returns null.
     */
    fun findParticipantByEndpoint(endpointId: String?): ConferenceParticipant? {
        participants.forEach {
            if (it.phoneNumber.isNotEmpty() && it.phoneNumber == endpointId) {
                return it
            }
        }
        return null
    }

    fun findParticipantByUserId(userId: String?): ConferenceParticipant? {
        participants.forEach {
            if (it.userId.isNotEmpty() && it.userId == userId) {
                return it
            }
        }
        return null
    }

    /**
     * Returns the first participant whose isSelf is true, in set iteration order, or null.
     */
    fun findFirstConnected(): ConferenceParticipant? {
        participants.forEach { if (it.isSelf) return it }
        return null
    }

    /**
     * Find a {@link ConferenceParticipant} from the data of a {@link ConferenceParticipantExtension}.
     * @return null if not found
     */
    fun getParticipant(extension: ConferenceParticipantExtension?): ConferenceParticipant? {
        Logger.verbose(TAG, ">getParticipant")
        if (extension == null) {
            Logger.warning(TAG, "currentConfPart is NULL")
            return null
        }
        var conferenceParticipant: ConferenceParticipant? = null
        val participantJid = extension.jid
        // Requires a non-empty jid on the participant, so an extension without a jid falls through
        // to the phone-number and user-id lookups.
        for (p in participants) {
            if (!p.jidIm.isNullOrEmpty() && p.jidIm == participantJid) {
                conferenceParticipant = p
                break
            }
        }
        // The first hit wins: a participant found by phone number is returned even if a different
        // participant has the same user id.
        return conferenceParticipant
            ?: findParticipantByEndpoint(extension.phoneNumber)
            ?: findParticipantByUserId(extension.userId)
    }

    /**
     * @param list is nullable
     */
    fun updatePublishers(list: List<ConferencePublisherExtension>?) {
        // A null list does nothing. Publishers with an unknown user id, the self participant and
        // media types other than video or sharing are ignored. Participants are only ever added
        // here, so one that stops publishing stays in the set until it is cleared or replaced.
        list?.forEach {
            val conferenceParticipant = findParticipantByUserId(it.userId)
            // update known conference participant only
            if (conferenceParticipant != null && !conferenceParticipant.isSelf) {
                if ("video" == it.mediaType) {
                    conferenceParticipant.raisedHand = it.simulcast
                    if (!videoParticipants.contains(conferenceParticipant)) {
                        videoParticipants.add(conferenceParticipant)
                    }
                } else if ("sharing" == it.mediaType) {
                    if (!sharingParticipants.contains(conferenceParticipant)) {
                        sharingParticipants.add(conferenceParticipant)
                    }
                }
            }
        }
    }

    /**
     * False when organizerId is null; otherwise compares it with the current user's id from the
     * user manager.
     */
    val isOrganizer: Boolean
        get() {
            organizerId?.let {
                return it == Infrastructure.InstanceHolder.getInstance().userMgr.user.id
            }
            return false
        }


    // ------------------------------------------
    // Event management
    // ------------------------------------------
    fun notifyListeners() {
        Logger.info(TAG, ">notifyConferenceUpdated")
        val array = listeners.toTypedArray()
        for (listener in array) {
            listener.onConferenceUpdated()
        }
    }

    /**
     * Only onConferenceUpdated must be implemented; the other callbacks default to no-ops, and
     * this class itself calls only onConferenceUpdated.
     */
    interface ConferenceListener {
        fun onConferenceUpdated()
        fun onVideoChanged(onStageParticipants: ArrayList<ConferenceParticipant>) {}
        fun onParticipantsChanged(onStageParticipants: ArrayList<ConferenceParticipant>) {}
        fun onWebinarParticipantsChanged(participants: List<ConferenceParticipant>) {}
    }

    /**
     * The state is stored first, then a null state or one whose active is false wipes every
     * participant set, the history, knownParticipants and pendingUpdate.
     */
    fun setConfState(conferenceState: ConferenceStateExtension?) {
        this.confState = conferenceState
        if (conferenceState == null || conferenceState.active == false) {
            Logger.info(TAG, ">setConfState clear conference")
            clearParticipantSets()
            history.clear()
            knownParticipants.clear()
            pendingUpdate = null
        }
    }

    companion object {
        private val TAG = "Conference"
    }


    /**
     * Does nothing unless the room is found and a conference call exists for roomId. The work runs
     * in a coroutine on the services scope, so it may finish after this method returns. For
     * example, old actors {A, B} and new sharing {B, C} terminate A, subscribe C and leave B
     * alone.
     */
    fun subscribeWebinarVideos(host: ConferenceParticipant?, actors: List<ConferenceParticipant>?, actorsSharing: Set<ConferenceParticipant>) {
        val roomMgr = Infrastructure.InstanceHolder.getInstance().roomMgr
        val room = roomMgr.findRoomByJid(roomId)
        if (room != null && Infrastructure.InstanceHolder.getInstance().telephonyMgr.findConferenceCall(roomId) != null) {
            Infrastructure.InstanceHolder.getInstance().services.launch {
                host?.let {
                    // The host is not subscribed as a medium-priority video when it is self or
                    // already in the sharing set.
                    if (!host.isSelf && !actorsSharing.contains(host)) {
                        val conferenceMgr = Infrastructure.InstanceHolder.getInstance().conferenceMgr
                        subscribeToVideoCoroutine(room, false, host, Priority.MEDIUM, conferenceMgr)
                    }
                }
                // stop the actors that no longer share
                actors?.let {
                    actors.forEach {
                        // Compared by userId rather than by identity, because
                        // updateFromWebinarExtension builds fresh participant objects on each
                        // packet.
                        if (actorsSharing.none { actor -> actor.userId == it.userId }) {
                            Infrastructure.InstanceHolder.getInstance().conferenceMgr.terminatePeer(room, it)
                        }
                    }
                }
                // subscribe to the sharing actors not already known
                actorsSharing.forEach { sharing ->
                    var unsub = true
                    actors?.let {
                        unsub = actors.none { actor -> actor.userId == sharing.userId }
                    }
                    if (unsub) {
                        val conferenceMgr = Infrastructure.InstanceHolder.getInstance().conferenceMgr
                        subscribeToVideoCoroutine(room, true, sharing, Priority.MEDIUM, conferenceMgr)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the roster from scratch: each actor with a non-empty userId becomes a new
     * participant, and actors without one are logged and skipped. Self actors go into participants
     * but never into the video or sharing sets.
     */
    fun updateFromWebinarExtension(actorsExtension: ActorsExtension) {
        Logger.debug(TAG, ">updateFromPacketExtension webinar")
        val newParticipant = mutableSetOf<ConferenceParticipant>()
        val newActors = mutableSetOf<ConferenceParticipant>()
        val newActorsSharing = mutableSetOf<ConferenceParticipant>()

        // Reset so that a packet without a master actor leaves no host; if several actors are
        // flagged, the last one wins.
        webinarHost = null

        actorsExtension.actors?.forEach { actor: ActorExtension ->
            val userId = actor.userId
            val type = actor.type
            if (!userId.isNullOrEmpty()) {
                val conferenceParticipant = ConferenceParticipant()
                conferenceParticipant.userId = userId
                conferenceParticipant.raisedHand = false
                newParticipant.add(conferenceParticipant)
                if (!conferenceParticipant.isSelf) {
                    if (type == "sharing") {
                        newActorsSharing.add(conferenceParticipant)
                    }
                    if (type == "participant") {
                        newActors.add(conferenceParticipant)
                    }
                }
                // Looks up the previous participant with the same userId before participants is
                // replaced, carrying its mute flag over; the default is false.
                conferenceParticipant.mute = findParticipantByUserId(conferenceParticipant.userId)?.mute ?: false
                if (actor.master) {
                    webinarHost = conferenceParticipant
                }
            } else {
                Logger.warning(TAG, ">updateFromPacketExtension webinar : actor with userId null")
            }

        }
        participants.clear()
        participants.addAll(newParticipant)

        videoParticipants.clear()
        videoParticipants.addAll(newActors)

        // Must run before sharingParticipants is replaced, since the old set is the baseline. It
        // is passed as a copied list because the set is cleared right after and the coroutine
        // reads it later.
        subscribeWebinarVideos(webinarHost, sharingParticipants.toList(), newActorsSharing)

        sharingParticipants.clear()
        sharingParticipants.addAll(newActorsSharing)

        // On the first webinar packet with no state yet, sets an active state; being active, it
        // clears nothing.
        if (confState == null) {
            val confState = ConferenceStateExtension()
            confState.active = true
            setConfState(confState)
        }
        // Listeners are called synchronously, possibly before the launched subscription work has
        // run.
        notifyListeners()

    }
}
