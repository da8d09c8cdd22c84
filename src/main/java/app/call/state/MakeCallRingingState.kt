/*
 * Handles the ringing phase of a first outgoing call. The idle event chooses
 * WaitEvsInitActiveState or InitState by user.webRtcEnabled, an active event adds the call and
 * waits for the GSM conversation, and off hook moves to OutgoingRingingState. Release and outgoing
 * ring events only touch the display list, and unregistration shows the primary session before
 * clearing the state reference.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.outgoingRingingState
import app.call.state.CallStates.waitEvsInitActiveState
import app.call.state.CallStates.waitGsmConversActiveState
import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - [WaitEvsInitActiveState] on idle if the call context asks for it
 * - [WaitGsmConversActiveState] on active event
 * - [InitState] otherwise on idle
 */
class MakeCallRingingState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("MakeCallRinging", "MakeCallRinging -> idle")
        when {
            user.webRtcEnabled -> waitEvsInitActiveState
            else                                          -> initState
        }.let { buildNextState(it) }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("MakeCallRinging", "MakeCallRinging -> releaseEvent event")
        // A release only updates the display entry; leaving this state is up to the idle or active
        // event.
        sessionsToDisplay.releaseSession(call)
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("MakeCallRinging", "MakeCallRinging -> active event")
        sessionsToDisplay.addSession(call)
        buildNextState(waitGsmConversActiveState)
    }

    override fun onUnregistered() {
        phoneStateMachine.showSession(phoneStateMachine.primarySession)
        clearStateReference()
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("MakeCallRinging", "MakeCallRinging -> offHook")
        buildNextState(outgoingRingingState)
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("MakeCallRinging", "MakeCallRinging -> outgoingRing event")
        // Repeated outgoing ring events add the call again without a state change.
        sessionsToDisplay.addSession(call)
    }
}
