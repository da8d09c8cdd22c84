package rest.telephony.hybrid

import app.session.CallCause
import app.session.CallState

/**
 * One PBX call event (an XMPP call service event or a REST call of the hybrid telephony): the call
 * id, its state and cause, its participants, and the calls it replaces.
 */
class CallDraft {
    /** The call id ("callId#device"). */
    var sessionId = ""
    var state: CallState = CallState.UNKNOWN
    var cause: CallCause? = null
    val participants: ArrayList<Participant> = arrayListOf()
    var deviceType: String? = null
    /** The call that this one was added from (conference primary, transfer active call). */
    var addedByCallId: String? = null
    /** The second call that this one replaces (conference secondary). */
    var removedByCallId: String? = null
    var calledName: String? = null
    var calledGroupName: String? = null
}
