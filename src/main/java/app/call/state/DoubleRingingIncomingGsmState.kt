package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * A GSM call is ringing next to another call.
 */
class DoubleRingingIncomingGsmState : BasePhoneManager() {
    /**
     * With nothing shown the state goes to waiting idle, else it re-enters itself.
     */
    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT idle")
        if (sessionsToDisplay.count() == 0) {
            setPhoneState(CallStates.waitIdleState)
        } else {
            setPhoneState(CallStates.eventState)
        }
    }

    /**
     * Once connected, both the active and the pending call leave the display list.
     */
    override fun onConnected() {
        if (phoneStateMachine.hasConnectedCall()) {
            phoneStateMachine.activeCall?.let { sessionsToDisplay.removeSession(it) }
            phoneStateMachine.pendingCall?.let { sessionsToDisplay.removeSession(it) }
        }
    }

    override fun onCallRemoved(session: RoutineInfo) {
        Logger.info(TAG, "$EVENT -> event incoming call")
        // Each session is added once; a found incoming GSM session clears the list and switches to
        // double conversation.
        if (sessionsToDisplay.findById(session.description) == null) {
            sessionsToDisplay.addSession(session)
            val gsmIncoming = sessionsToDisplay.getIncomingSession(true)
            if (gsmIncoming != null) {
                sessionsToDisplay.clear()
                setPhoneState(CallStates.doubleConversationState)
            }
        }
    }

    override fun onUnregistered() {
        with(dataNetworkMonitor) {
            if (networkAvailable) {
                phoneStateMachine.fetchStateIfNeeded()
            }
            // The active call is shown only when nothing else is; the pending call always is.
            if (phoneStateMachine.hasConnectedCall()) {
                if (sessionsToDisplay.count() == 0) {
                    sessionsToDisplay.updateSession(phoneStateMachine.activeCall)
                }
                sessionsToDisplay.updateSession(phoneStateMachine.pendingCall)
            }
        }
    }

    override fun onSpeakerChanged(isSpeaker: Boolean) {
        Logger.info(TAG, "$EVENT -> off hook")
        setPhoneState(CallStates.waitGsmSecondConversActiveState)
    }

    /**
     * Only a displayed session's release leads to waiting idle.
     */
    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> release event")
        if (sessionsToDisplay.removeSession(session)) {
            setPhoneState(CallStates.waitIdleState)
        }
    }

    companion object {
        private const val TAG = "DoubleRingingIncomingGSM"
        private const val EVENT = "DoubleRingingIncomingGSM"
    }
}
