/*
 * Handles events while a second incoming call rings. A release sets the ringing state again,
 * choosing the EVS or GSM variant by whether phoneStateMachine has an active call, and onRinging
 * returns to initState. Hold changes decide between going to doubleConversationState and
 * restarting the state timeout of 20 that onUnregistered also schedules.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * A second incoming EVS call is ringing.
 */
internal class DoubleRingingIncomingEvsState : BasePhoneManager() {
    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> release event")
        if (sessionsToDisplay.remove(session)) {
            // With GSM integration off or no active call on phoneStateMachine, this same EVS state
            // is set again; otherwise the GSM variant takes over.
            if (!user.isGsmIntegrationEnabled || phoneStateMachine.activeCall == null) {
                setPhoneState(CallStates.doubleRingingIncomingEvsState)
            } else {
                setPhoneState(CallStates.doubleRingingIncomingGsmState)
            }
        }
    }

    override fun onRinging() {
        Logger.info(TAG, "$EVENT -> timer off")
        setPhoneState(CallStates.initState)
    }

    override fun onHoldChanged(isOnHold: Boolean) {
        Logger.info(TAG, "$EVENT -> ring")
        if (!user.isGsmIntegrationEnabled) {
            setPhoneState(CallStates.doubleConversationState)
        } else if (!isOnHold) {
            val timer = phoneStateMachine.timer
            timer?.cancel()
            scheduleStateTimeout(20)
        } else {
            sessionsToDisplay.clear()
            setPhoneState(CallStates.doubleConversationState)
        }
    }

    override fun onUnregistered() {
        scheduleStateTimeout(20)
    }

    companion object {
        private const val TAG = "DoubleRingingIncomingEVS"
        private const val EVENT = "DoubleRingingIncomingEVS"
    }
}
