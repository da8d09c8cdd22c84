package app.session

import app.lifecycle.GsmPhone
import contact.Contact
import contact.Contact2
import datamodel.RoutineInfo
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import java.util.concurrent.ConcurrentHashMap
import app.rtc.stats.CallSession as WebRtcCall

/**
 * Call session represents a logical group of calls between two or more parties. This model links lines represented by contacts and
 * corresponding call sessions.
 *
 * @constructor Create Call session
 *
 */
class CallSession(callId: String?) : RoutineInfo {

    val participants: ConcurrentHashMap<String, Contact2> = ConcurrentHashMap()
    private var callState: CallState? = null
    var onHold = false
    var replacedBy: String? = null
    var referredBy: String? = null
    var ownerName: String? = null
    var cachedCall: WebRtcCall? = null
    override val isEnabled: Boolean get() {
        // With no resolved call, falls back to the device phone state, so a ringing GSM call also
        // counts.
        return status?.let { it.state == CallState.RINGING_INCOMING } ?:
        (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).contextHelper.callState == GsmPhone.CallState.CALL_STATE_RINGING
    }

    override val label: String? get() = referredBy

    override val status: WebRtcCall? get() {
        // Prefers the cached call, then the call with this id, then any mediapillar call.
        return cachedCall ?: Infrastructure.InstanceHolder.getInstance().telephonyMgr.let { telephonyMgr ->
            telephonyMgr.findCall(callId) ?: telephonyMgr.calls.firstOrNull { it.isMediapillar() }
        }
    }

    override val description: String
        @Synchronized get() = idPrefix

    override val isVisible: Boolean get() = participants.size > 1

    override val title: String? get() = replacedBy

    override val subtitle: String? get() = owner

    override val iconUrl: String get() = callId

    /**
     * An empty session gets the shared placeholder and registers the call once, so the array is
     * never empty.
     */
    override val lines: Array<Contact2> get() {
        if (participants.isEmpty()) {
            participants[placeholderContact.hashCode().toString()] = placeholderContact
            Infrastructure.InstanceHolder.getInstance().phoneStateMachine.registerCall(callId)
        }
        return participants.values.toTypedArray()
    }

    override val profile: CallState?
        @Synchronized get() = callState

    /**
     * Add participant to the session
     *
     * @param id
     * @param phoneNumber
     * @param contact
     */
    fun addParticipant(id: String, phoneNumber: String?, contact: Contact2?) {
        if (contact != null)
            participants[id] = contact
        // The placeholder is dropped as soon as a real participant joins, keeping the count
        // meaningful for isVisible.
        if (participants.size > 1 && participants.containsValue(placeholderContact))
            participants.remove(placeholderContact.hashCode().toString()) // Remove the default placeholder
        // The owner name is kept only for a single, non-masked participant; any other case clears
        // it.
        if (participants.size == 1 && phoneNumber != "****" && phoneNumber != "anonymous")
            ownerName = phoneNumber
        else
            ownerName = null
    }

    /**
     * Update call state
     *
     * @param callState
     */
    @Synchronized
    fun setCallState(callState: CallState?) {
        // Leaving the ringing states reads the clock, but the reading is discarded.
        this.callState.also {
            if (it == null) {
                System.currentTimeMillis()
            } else if (it == CallState.RINGING_INCOMING || it == CallState.RINGING_OUTGOING) {
                if (callState != CallState.RINGING_INCOMING && callState != CallState.RINGING_OUTGOING) {
                    System.currentTimeMillis()
                }
            }
        }
        this.callState = callState
    }

    var idPrefix = "SIP_SESSION"
    var callId = "SIP_SESSION"
    /** The leg of the user in the call (the leg to hold or retrieve). */
    @JvmField
    var owner: String? = ""

    /** The call is held by the other party. */
    var isHoldVictim = false

    /**
     * The description is the part before the first '#', e.g. "abc#2" gives "abc"; sessions are
     * keyed by it.
     */
    init {
        callId?.let {
            this.callId = it
            idPrefix = it.split("#")[0]
        }
    }

    companion object {
        /** The id of a session that no call has named yet. */
        const val DEFAULT_ID = "SIP_SESSION"

        val placeholderContact = Contact()
    }
}
