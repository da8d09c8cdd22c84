/*
 * Handles one incoming call that is ringing. A cleared mute flag returns to InitState, a held
 * event goes to DoubleRingingIncomingGsmState through eventState, an active event waits for the
 * GSM conversation, and off hook refreshes the display and waits for the EVS conversation. A
 * second incoming ring moves to DoubleRingingIncomingEvsState with WebRTC or to
 * DoubleIncomingRingState without it. Unregistration refreshes the display and, each time
 * phoneStateContext.showOnEnter is set, shows the primary session once and suppresses the ringer.
 */
package app.call.state

import app.call.state.CallStates.doubleIncomingRingState
import app.call.state.CallStates.doubleRingingIncomingEvsState
import app.call.state.CallStates.eventState
import app.call.state.CallStates.initState
import app.call.state.CallStates.waitEvsConversActiveState
import app.call.state.CallStates.waitGsmConversActiveState
import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.rtc.stats.CallSession
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - GSM perspective
 * - transition to [DoubleRingingIncomingGsmState] if another ringing is raised
 * - transition to [WaitGsmConversActiveState] is active event is raised
 * - transition to [InitState] if idle is reached
 */
class RingingIncomingState : BasePhoneManager() {

    override fun onMuteChanged(isOn: Boolean) {
        when (isOn) {
            true -> {}
            else -> {
                Logger.info("RingingIncoming", "IncomingRing -> idle")
                buildNextState(initState)
            }
        }
    }

    override fun onHoldChanged(isOn: Boolean) {
        Logger.info("RingingIncoming", "IncomingRing -> ringing")
        when (isOn) {
            true -> buildNextState(eventState)
            else -> {}
        }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("RingingIncoming", "IncomingRing -> release Event")
        sessionsToDisplay.releaseSession(call)
    }

    /**
     * Multiple incoming Calls Check
     */
    override fun onCallRemoved(call: RoutineInfo) {
        // getIncomingSession(true) yields the first incoming call; a ring for that same object, or
        // one arriving before any incoming call is known, only updates the existing entry.
        val firstSession: RoutineInfo? = sessionsToDisplay.getIncomingSession(true)
        // Identity, not equality, decides whether this is a second call: a different RoutineInfo
        // object counts as new even when equal to the first.
        if (call !== firstSession && firstSession != null) {
            Logger.info(
                "RingingIncoming",
                "IncomingRing -> new incomingRing event, firstSession=" + firstSession.description + ", session=" + call.description
            )
            when {
                user.webRtcEnabled -> {
                    sessionsToDisplay.addSession(call)
                    buildNextState(doubleRingingIncomingEvsState)
                }
                else               -> {
                    // Without WebRTC the second call is taken only if every telephony session
                    // reports isMediapillar; the first session that does not stops the handler and
                    // leaves state and display unchanged. An empty session list passes.
                    val telephonyLines = telephonyManager.getCallSessions()
                    for (line: Any? in telephonyLines) {
                        if (!(line as CallSession).isMediapillar()) {
                            Logger.warn("RingingIncoming", "IncomingRing -> maximum call reached, new incoming call ignored")
                            return
                        }
                    }
                    sessionsToDisplay.updateSession(call)
                    buildNextState(doubleIncomingRingState)
                }
            }
        }
        else {
            sessionsToDisplay.updateSession(call)
        }
    }

    override fun onUnregistered() {
        Logger.debug("RingingIncoming", "********* displayScreen RingingIncoming ********")
        sessionsToDisplay.refreshDisplay()
        phoneStateContext.apply {
            if (showOnEnter) {
                phoneStateMachine.showSession(phoneStateMachine.primarySession)
                // Clearing the flag makes later unregistrations in this state only refresh the
                // display.
                showOnEnter = false
                setRingerSuppressed(true)
            }
        }
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        // With WebRTC an active event only counts when a matching WebRTC call exists
        when {
            (user.webRtcEnabled && telephonyManager.findWebRtcCall(call.iconUrl) == null) -> {
                // The match is looked up by call.iconUrl; when none is found, both the display
                // list and the state are left as they are.
                Logger.warn("RingingIncoming", "IncomingRing -> active Event ignored because no matching webrtc call")
                return
            }
            else                                                                          -> {
                Logger.info("RingingIncoming", "IncomingRing -> active Event")
                sessionsToDisplay.addSession(call)
                buildNextState(waitGsmConversActiveState)
            }
        }
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("RingingIncoming", "IncomingRing -> off hook")
        // The off hook event needs no call, so the refresh is the only display change before
        // switching.
        sessionsToDisplay.refreshDisplay()
        buildNextState(waitEvsConversActiveState)
    }
}
