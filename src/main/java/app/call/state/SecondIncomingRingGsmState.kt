package app.call.state

import app.phone.BasePhoneManager
import datamodel.RoutineInfo
import logging.Logger

/**
 * Second incoming GSM ringing; the pending call is the one tracked here.
 */
internal class SecondIncomingRingGsmState : BasePhoneManager() {
    /**
     * idle
     */
    override fun onMuteChanged(isMuted: Boolean) {
        Logger.info(TAG, "SecondIncomingRingGSM idle")
        // Muted idle keeps the remaining call private; unmuted returns to the initial state.
        if (isMuted) {
            setPhoneState(CallStates.privateCallState)
        } else {
            setPhoneState(CallStates.initState)
        }
    }

    /**
     * release the pending call if a call is connected
     */
    override fun onConnected() {
        if (phoneStateMachine.hasConnectedCall()) {
            // Throws if a call is connected but no pending call is set.
            sessionsToDisplay.removeSession(phoneStateMachine.pendingCall!!)
        }
    }

    /**
     * synchronize the pending call when a call is connected
     */
    override fun onUnregistered() {
        // The cast requires config to be a CallConfig; the state fetch runs before the connected
        // check so it uses fresh data.
        if (phoneStateContext.syncStateOnEnter) {
            phoneStateMachine.fetchStateIfNeeded()
        }
        if (phoneStateMachine.hasConnectedCall()) {
            sessionsToDisplay.updateSession(phoneStateMachine.pendingCall)
        }
    }

    /**
     * A new phone call is arriving
     * @param session session of the call
     */
    override fun onCallRemoved(session: RoutineInfo) {
        Logger.info(TAG, "SecondIncomingRingGSM -> event incoming call")
        sessionsToDisplay.updateSession(session)
        setPhoneState(CallStates.secondIncomingRingState)
    }

    companion object {
        private const val TAG = "SecondIncomingRingGSM"
    }
}
