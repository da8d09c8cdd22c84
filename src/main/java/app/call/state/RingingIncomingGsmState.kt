/*
 * Handles events while an incoming call rings in the GSM flavour of the call state machine. Each
 * callback updates the listed sessions in sessionsToDisplay and, for most events, hands control to
 * another CallStates entry through setPhoneState. onUnregistered does the state's set-up work: it
 * either answers the active call when auto answer is pending or syncs the connected call.
 * onConnected drops the active call from the list. Incoming, held and outgoing events all add the
 * session before switching, so the next state finds it already listed.
 */
package app.call.state

import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

internal class RingingIncomingGsmState : BasePhoneManager() {
    /**
     * call became active; ignored when no matching WebRTC call exists
     */
    override fun onCallStateChanged(session: RoutineInfo, reason: CallCause) {
        // With WebRTC enabled, the event counts only when telephonyMgr finds a call keyed by the
        // session's iconUrl. Without WebRTC, every active event is accepted.
        if (user.webRtcEnabled && telephonyMgr.findCall(session!!.iconUrl) == null) {
            Logger.warn(TAG,"RingingIncomingGSM -> active Event ignored because no matching webrtc call")
        } else {
            Logger.info(TAG, "RingingIncomingGSM -> active Event")
            sessionsToDisplay.updateSession(session)
            setPhoneState(CallStates.waitGsmConversActiveState)
        }
    }

    /**
     * idle: back to the initial state
     */
    override fun onMuteChanged(isMuted: Boolean) {
        setPhoneState(CallStates.initState)
    }

    /**
     * ringing
     */
    override fun onHoldChanged(onHold: Boolean) {
        // Only a true onHold switches to eventState. A false value leaves the state as it is and
        // logs nothing.
        if (onHold) {
            Logger.info(TAG, "RingingIncomingGSM -> ringing")
            setPhoneState(CallStates.eventState)
        }
    }

    /**
     * a call was put on hold
     */
    override fun onCallCreated(session: RoutineInfo) {
        Logger.info(TAG, "RingingIncomingGSM -> held Event")
        sessionsToDisplay.addSession(session)
        setPhoneState(CallStates.ringingIncomingState)
    }

    /**
     * release the active call if one is connected
     */
    override fun onConnected() {
        // The removal needs both a connected call and a non-null activeCall. If either is missing,
        // nothing changes.
        if (phoneStateMachine.hasConnectedCall()) {
            val call = phoneStateMachine.activeCall
            if (call != null) {
                sessionsToDisplay.removeSession(call)
            }
        }
    }

    /**
     * When auto answer is pending the active call is answered,
     * otherwise the connected call is synchronized
     */
    override fun onUnregistered() {
        val monitor = phoneStateContext
        if (monitor.autoAnswer) {
            phoneStateMachine.answerCall(phoneStateMachine.activeCall)
            // The flag is cleared after one answer, so a later pass through onUnregistered takes
            // the sync branch instead. The ringer is then suppressed.
            monitor.autoAnswer = false
            setRingerSuppressed(true)
        } else {
            // The fetch runs before the connected-call check, so that check and the update below
            // work on the fetched state.
            if (phoneStateContext.syncStateOnEnter) {
                phoneStateMachine.fetchStateIfNeeded()
            }
            if (phoneStateMachine.hasConnectedCall()) {
                sessionsToDisplay.updateSession(phoneStateMachine.activeCall)
            }
        }
    }

    /**
     * phone call was received
     */
    override fun onCallRemoved(session: RoutineInfo) {
        Logger.info(TAG, "RingingIncomingGSM -> event incoming call")
        sessionsToDisplay.addSession(session)
        setPhoneState(CallStates.ringingIncomingState)
    }

    /**
     * off hook
     */
    override fun onSpeakerChanged(todo: Boolean) {
        Logger.info(TAG, "RingingIncomingGSM -> off hook")
        setPhoneState(CallStates.offHookState)
    }

    /**
     * outgoing call event
     */
    override fun onCallEventUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "RingingIncomingGSM -> outgoing Event")
        sessionsToDisplay.addSession(session)
        setPhoneState(CallStates.outgoingRingingGsmState)
    }

    companion object {
        private const val TAG = "RingingIncomingGSM"
    }
}
