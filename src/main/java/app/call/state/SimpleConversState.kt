/*
 * Handles a single conversation and the events that can turn it into a two-call scenario. Active,
 * held and outgoing-ring events update sessionsToDisplay. A new incoming call opens
 * secondIncomingConversState with WebRTC, or secondIncomingRingState unless a non-mediapillar call
 * exists. onDisconnected starts a second outgoing call. Picked-up or transferred sessions are
 * discarded, and a non-conference release of the first listed session moves to waitIdleState2.
 */
package app.call.state

import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

internal class SimpleConversState : BasePhoneManager() {
    /**
     * handle active event
     */
    override fun onCallStateChanged(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SimpleConvers -> active event")
        val firstSession = sessionsToDisplay.getFirstSession(false)
        // Throws on a null session. A different session replaces the first one unless this is a
        // pickup, which moves to the conversation state; the removal is skipped if there is no
        // first session.
        if (session!!.equals(firstSession)) {
            sessionsToDisplay.updateSession(session)
        } else {
            sessionsToDisplay.updateSession(session)
            if (reason == CallCause.CALLPICKUP) {
                setPhoneState(CallStates.conversState)
            } else {
                firstSession?.let { sessionsToDisplay.removeSession(it) }
            }
        }
    }

    /**
     * idle
     */
    override fun onMuteChanged(isMuted: Boolean) {
        // A true isMuted keeps the conversation state.
        if (!isMuted) {
            Logger.info(TAG, "SimpleConvers -> idle")
            setPhoneState(CallStates.initState)
        }
    }

    /**
     * ringing
     */
    override fun onHoldChanged(onHold: Boolean) {
        Logger.info(TAG, "SimpleConvers -> ringing")
        // Without WebRTC, or when onHold is false, the event is only logged.
        if (user.webRtcEnabled && onHold) {
            setPhoneState(CallStates.ringingOutgoingGsmState)
        }
    }

    /**
     * held event
     */
    override fun onCallCreated(session: RoutineInfo) {
        Logger.info(TAG, "SimpleConvers -> held event")
        sessionsToDisplay.updateSession(session)
    }

    /**
     * handle release event
     */
    override fun onCallUpdated(
        session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SimpleConvers -> release event")
        // Pickup and transfer use discardSession rather than removeSession, and they never change
        // state.
        if (reason == CallCause.CALLPICKUP
            || reason == CallCause.TRANSFERRED) {
            Logger.info(TAG, "SimpleConvers -> picked up or transferred event")
            sessionsToDisplay.discardSession(session)
        } else {
            // A conference release only removes the session. Other releases also move to
            // waitIdleState2 when the first listed session ended, and that is checked before the
            // removal below changes the list.
            if (reason != CallCause.CONFERENCED) {
                if (session!!.equals(sessionsToDisplay.getFirstSession(false))) {
                    setPhoneState(CallStates.waitIdleState2)
                }
            } else {
                Logger.info(TAG, "SimpleConvers -> conference event")
            }
            sessionsToDisplay.removeSession(session)
        }
    }

    /**
     * start making a second call
     */
    override fun onDisconnected() {
        Logger.info(TAG, "SimpleConvers -> startMakeCall")
        setPhoneState(CallStates.initSecondMakeCallState)
    }

    /**
     * a new incoming call is ringing
     */
    override fun onCallRemoved(session: RoutineInfo) {
        // With no first session, the incoming call is treated as the only one: it is listed by
        // updateSession and the state becomes ringingOutgoingState.
        if (sessionsToDisplay.getFirstSession(false) == null) {
            Logger.warn(TAG, "SimpleConvers -> ringingIncoming event, no previous active session !!!!")
            sessionsToDisplay.updateSession(session)
            setPhoneState(CallStates.ringingOutgoingState)
        } else {
            Logger.info(TAG, "SimpleConvers -> ringingIncoming event")
            if (user.webRtcEnabled) {
                sessionsToDisplay.addSession(session)
                setPhoneState(CallStates.secondIncomingConversState)
            } else {
                // Any non-mediapillar call causes the new incoming call to be dropped: it is not
                // listed and the state does not change.
                for (it in telephonyMgr.getCalls()) {
                    if (!it.isMediapillar()) {
                        Logger.warn(TAG,
                            "SimpleConvers -> maximum call reached, new incoming call ignored")
                        return
                    }
                }

                sessionsToDisplay.updateSession(session)
                setPhoneState(CallStates.secondIncomingRingState)
            }
        }
    }

    /**
     * outgoing ring event
     */
    override fun onCallEventUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SimpleConvers -> outgoingRing event")
        sessionsToDisplay.updateSession(session)
        // A transferred outgoing ring moves to outgoingRingingState. Any other cause opens
        // secondOutgoingRingState.
        if (reason == CallCause.TRANSFERRED) {
            setPhoneState(CallStates.outgoingRingingState)
        } else {
            setPhoneState(CallStates.secondOutgoingRingState)
        }
    }

    companion object {
        private const val TAG = "SimpleConvers"
    }
}
