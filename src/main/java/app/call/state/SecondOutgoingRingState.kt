/*
 * Tracks a second outgoing call ringing alongside an existing call. Answering it moves to
 * conversState. A release goes to outgoingRingingState when the first listed session ended, or to
 * privateCallState otherwise. Entry only refreshes sessionsToDisplay, and outgoing ring events
 * update the listed session without changing state.
 */
package app.call.state

import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

internal class SecondOutgoingRingState : BasePhoneManager() {
    /**
     * call became active
     */
    override fun onCallStateChanged(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SecondOutgoingRing -> active event")
        sessionsToDisplay.updateSession(session)
        setPhoneState(CallStates.conversState)
    }

    /**
     * idle
     */
    override fun onMuteChanged(isMuted: Boolean) {
        Logger.info(TAG, "SecondOutgoingRing -> Idle")
        // A true isMuted is ignored, leaving the state unchanged.
        if (!isMuted) {
            setPhoneState(CallStates.initState)
        }
    }

    /**
     * handle release event
     */
    override fun onCallUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SecondOutgoingRing -> release event")
        // The comparison must happen before the removal, because both branches remove the session
        // and that changes which session is first.
        if ((session == sessionsToDisplay.getFirstSession(false))) {
            sessionsToDisplay.removeSession(session)
            setPhoneState(CallStates.outgoingRingingState)
        } else {
            sessionsToDisplay.removeSession(session)
            setPhoneState(CallStates.privateCallState)
        }
    }

    /**
     * refresh the displayed sessions
     */
    override fun onUnregistered() {
        sessionsToDisplay.refresh()
    }

    /**
     * outgoing ring event
     */
    override fun onCallEventUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SecondOutgoingRing -> outgoingRing event")
        sessionsToDisplay.updateSession(session)
    }

    companion object {
        private const val TAG = "SecondOutgoingRing"
    }
}
