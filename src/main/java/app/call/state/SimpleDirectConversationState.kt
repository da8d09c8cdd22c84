/*
 * Handles events during a conversation with a single remote party. onUnregistered checks call
 * privacy when the data network is connected and shows the connected active call, and onConnected
 * removes that same call from sessionsToDisplay. A detected private call, an active event or an
 * outgoing ringing event each move to another state; the latter two show the session first.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.phone.isConnected
import app.session.CallCause

/**
 * Application is in conversation with a single remote party.
 */
internal class SimpleDirectConversationState : BasePhoneManager() {
    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT -> idle")
        setPhoneState(CallStates.initState)
    }

    override fun onConnected() {
        if (phoneStateMachine.hasConnectedCall()) {
            phoneStateMachine.activeCall?.let { sessionsToDisplay.remove(it) }
        }
    }

    override fun onPrivateCallDetected() {
        Logger.info(TAG, "$EVENT -> private call detected")
        setPhoneState(CallStates.makePrivateCallState2)
    }

    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> activeEvent")
        sessionsToDisplay.display(session)
        setPhoneState(CallStates.privateCallState)
    }

    override fun onCallEventUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> ringingOutgoing event")
        sessionsToDisplay.display(session)
        setPhoneState(CallStates.outgoingRingingState)
    }

    override fun onUnregistered() {
        Logger.info(TAG, "$EVENT -> enter")
        with(dataNetworkMonitor) {
            // Privacy is checked only with a data connection, but the connected call is shown
            // regardless of it.
            if (isConnected) {
                phoneStateMachine.checkCurrentCallPrivacy()
            }
            if (phoneStateMachine.hasConnectedCall()) {
                sessionsToDisplay.display(phoneStateMachine.activeCall)
            }
        }
    }

    companion object {
        private const val TAG = "SimpleDirectConvers"
        private const val EVENT = "SimpleDirectConvers"
    }
}
