package app.session

import app.lifecycle.GsmPhone
import contact.Contact
import contact.IContact
import datamodel.RoutineInfo
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import java.util.concurrent.ConcurrentHashMap
import telephony.RainbowCall

/**
 * Call session represents a logical group of calls between two or more parties. This model links lines represented by contacts and
 * corresponding call sessions.
 *
 * @constructor Create Call session
 *
 */
class CallSession(callId: String?) : RoutineInfo {

    val participants: ConcurrentHashMap<String, IContact> = ConcurrentHashMap()
    private var callState: CallState? = null
    var onHold = false
    var replacedBy: String? = null
    var referredBy: String? = null
    var ownerName: String? = null
    var cachedCall: RainbowCall? = null
    override fun isEnabled(): Boolean {
        // With no resolved call, falls back to the device phone state, so a ringing GSM call also
        // counts.
        return status?.let { it.state == CallState.RINGING_INCOMING } ?:
        (Infrastructure.getInstance().platformServices as ServiceContainer).contextHelper.callState == GsmPhone.CallState.CALL_STATE_RINGING
    }

    override fun getLabel(): String? {
        return referredBy
    }

    override fun getStatus(): RainbowCall? {
        // Prefers the cached call, then the call with this id, then any mediapillar call.
        return cachedCall ?: Infrastructure.getInstance().telephonyMgr.let { telephonyMgr ->
            telephonyMgr.getCallById(callId) ?: telephonyMgr.calls.firstOrNull { it.isMediapillar }
        }
    }

    @Synchronized
    override fun getDescription(): String {
        return idPrefix
    }

    override fun isVisible() : Boolean {
        return participants.size > 1
    }

    override fun getTitle(): String? {
        return replacedBy
    }

    override fun getSubtitle(): String? {
        return label
    }

    override fun getIconUrl(): String? {
        return callId
    }

    /**
     * An empty session gets the shared placeholder and registers the call once, so the array is
     * never empty.
     */
    override fun getLines(): Array<IContact> {
        if (participants.isEmpty()) {
            participants[placeholderContact.hashCode().toString()] = placeholderContact
            Infrastructure.getInstance().phoneStateMachine.registerCall(callId)
        }
        return participants.values.toTypedArray()
    }

    @Synchronized
    override fun getProfile(): CallState? {
        return callState
    }

    /**
     * Add participant to the session
     *
     * @param id
     * @param phoneNumber
     * @param contact
     */
    fun addParticipant(id: String, phoneNumber: String?, contact: IContact?) {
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
    @JvmField
    var label: String? = ""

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
        val placeholderContact = Contact()
    }
}
