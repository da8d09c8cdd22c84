package app.call.state

import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * State entered while an incoming call waits to ring; a 20-unit state timer returns it to the
 * initial state if no ring arrives.
 */
internal class RingingIncomingEvsState : BasePhoneManager() {
    /**
     * state timer expired, back to the initial state
     */
    override fun onRinging() {
        Logger.info(TAG, "RingingIncomingEVS -> timer off")
        setPhoneState(CallStates.initState)
    }

    /**
     * ringing: switch to the incoming ringing state
     */
    override fun onHoldChanged(onHold: Boolean) {
        Logger.info(TAG, "RingingIncomingEVS -> ring")
        setPhoneState(CallStates.ringingIncomingState)
    }

    /**
     * The current phone call ended
     *
     * @param session
     * session of the call
     * @param reason
     * reason why the call ended
     */
    override fun onCallUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "RingingIncomingEVS -> release event")
        sessionsToDisplay.removeSession(session)
        setPhoneState(CallStates.initState)
    }

    /**
     * start the state timer
     */
    override fun onUnregistered() {
        // Runs on entry; the timer expiry arrives as onRinging, which drops back to the initial
        // state.
        scheduleStateTimeout(20)
    }

    /**
     * A new phone call is arriving
     *
     * @param session
     * session of the call
     */
    override fun onCallRemoved(session: RoutineInfo) {
        // Passing true asks for the first session with the flag set; a null result means no
        // ringing call was tracked before this event.
        val ringingSession = sessionsToDisplay.getFirstSession(true)
        if (ringingSession == null) {
            Logger.error(TAG,
                "RingingIncomingEVS -> incoming ring event, no previous ringing session !!!!")
            // With no earlier ringing session, the new one is kept for display but the state does
            // not change.
            sessionsToDisplay.addSession(session)
        } else if (!session.equals(ringingSession)) {
            Logger.info(TAG,
                "RingingIncomingEVS -> incoming ring event, firstSession=" + ringingSession.description + ", session=" + session.description)
            // Any call that is not a mediapillar call counts as occupying the only other slot, so
            // the new call is neither displayed nor moved to the second-ring state.
            for (it in telephonyMgr.getCalls()) {
                if (!it.isMediapillar()) {
                    Logger.warn(TAG,
                        "RingingIncomingEVS -> maximum call reached, new incoming call ignored")
                    return
                }
            }

            sessionsToDisplay.addSession(session)
            setPhoneState(CallStates.secondIncomingRingEvsState)
        }
    }

    companion object {
        private const val TAG = "RingingIncomingEVS"
    }
}
