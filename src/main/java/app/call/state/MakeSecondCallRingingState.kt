/*
 * Handles the ringing phase of a second outgoing call. The idle event goes to privateCallState
 * when its flag is true and to InitState when false, off hook with the flag on moves to
 * secondOutgoingRingState, and an active event waits for the second conversation in
 * WaitGsmSecondConversActiveState. Unregistration shows the secondary session, where
 * MakeCallRingingState shows the primary one.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.privateCallState
import app.call.state.CallStates.secondOutgoingRingState
import app.call.state.CallStates.waitGsmSecondConversActiveState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

class MakeSecondCallRingingState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("MakeSecondCallRinging", "MakeSecondCallRinging -> idle")
        when {
            isMute -> privateCallState
            else   -> initState
        }.let { buildNextState(it) }
    }

    override fun onUnregistered() {
        with(phoneStateMachine) {
            showSession(secondarySession)
        }
        clearStateReference()
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("MakeSecondCallRinging", "MakeSecondCallRinging -> outgoingRing event")
        sessionsToDisplay.addSession(call)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        // An off hook event with the flag off is ignored.
        if (isOn) {
            Logger.info("MakeSecondCallRinging", "MakeSecondCallRinging -> offHook")
            buildNextState(secondOutgoingRingState)
        }
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("MakeSecondCallRinging", "MakeSecondCallRinging -> active event")
        buildNextState(waitGsmSecondConversActiveState)
    }
}
