/*
 * Handles events while an incoming call rings beside an active one. An incoming session that
 * becomes active is shown and moves the state to waitGsmSecondIncomingActiveState. A speaker
 * change clears the shown sessions and goes off hook. A release other than a pickup picks the next
 * state by whether GSM integration is on. onUnregistered drops any pending answer from
 * phoneStateContext without answering it and refreshes what is shown.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * State in which the phone is ringing for the incoming call while a call is already active.
 */
internal class DoubleIncomingRingState : BasePhoneManager() {
    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> active event")
        sessionsToDisplay.display(session)
        setPhoneState(CallStates.waitGsmSecondIncomingActiveState)
    }

    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT -> idle")
        // A muted change sets this same state again, while an unmuted one goes to initState.
        if (muted) {
            setPhoneState(CallStates.doubleIncomingRingState)
        } else {
            setPhoneState(CallStates.initState)
        }
    }

    override fun onSpeakerChanged(isSpeaker: Boolean) {
        Logger.info(TAG, "$EVENT -> off hook")
        sessionsToDisplay.clear()
        setPhoneState(CallStates.offHookIncomingState)
    }

    override fun onCallRemoved(session: RoutineInfo) {
        if (sessionsToDisplay.canDisplay(session)) {
            Logger.info(TAG, "$EVENT -> incomingRing event")
            sessionsToDisplay.display(session)
        }
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> release event")
        if (cause == CallCause.CALLPICKUP) {
            sessionsToDisplay.dismiss(session)
        } else if (sessionsToDisplay.remove(session)) {
            if (user.isGsmIntegrationEnabled) {
                setPhoneState(CallStates.eventState)
            } else {
                setPhoneState(CallStates.doubleRingingIncomingGsmState)
            }
        }
    }

    override fun onUnregistered() {
        // Unlike CallbackState, a pending answer is discarded here rather than performed, and the
        // ringer is still suppressed.
        with(phoneStateContext) { if (answerPending) {
            answerPending = false
            setRingerSuppressed(true)
        } }
        Logger.debug(TAG, "********* displayScreen RingingIncoming ********")
        // selectSession(false) is only called when at least one session is listed.
        if (sessionsToDisplay.count() == 0) {
            sessionsToDisplay.clear()
        } else sessionsToDisplay.display(sessionsToDisplay.selectSession(false))
    }

    companion object {
        private const val TAG = "DoubleIncomingRing"
        private const val EVENT = "DoubleIncomingRing"
    }
}
