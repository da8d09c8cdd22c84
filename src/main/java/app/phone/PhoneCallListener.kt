/*
 * Forwards call session events to the phone state machine. Updates and idle trigger
 * handleCallStates directly. Local media, remote media and sharing changes are posted to its main
 * handler as tasks that carry the call and the new flag.
 */
package app.phone

import app.rtc.stats.CallListener
import app.rtc.stats.CallSession

class PhoneCallListener(val phoneStateMachine: PhoneStateMachine) : CallListener {

    override fun onCallUpdate(call: CallSession) {
        if (!call.isMediapillar()) {
            phoneStateMachine.handleCallStates()
        }
    }

    override fun onCallIdle() {
        phoneStateMachine.handleCallStates()
    }

    override fun onLocalMediaChanged(call: CallSession, enabled: Boolean) {
        phoneStateMachine.mainHandler.post(CallStateSyncTask(call, phoneStateMachine, enabled))
    }

    override fun onRemoteMediaChanged(call: CallSession, enabled: Boolean) {
        phoneStateMachine.mainHandler.post(CallStateTask(call, phoneStateMachine, enabled))
    }

    override fun onSharingChanged(call: CallSession, sharing: Boolean) {
        phoneStateMachine.mainHandler.post(CallUpdateTask(call, phoneStateMachine, sharing))
    }

}
