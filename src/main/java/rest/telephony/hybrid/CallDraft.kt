package rest.telephony.hybrid

import app.session.CallCause
import app.session.CallState

class CallDraft {
    var dialedNumber = ""
    /**
     * Reading either lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callInfo: CallState
    lateinit var callState: CallCause
    val history: ArrayList<Any> = arrayListOf()
    var name: String? = null
    var extension: String? = null
    var token: String? = null
    var sessionId: String? = null
    var uri: String? = null
}
