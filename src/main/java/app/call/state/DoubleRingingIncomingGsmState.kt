/*
 * Handles events while a GSM call rings next to another call, using phoneStateMachine's activeCall
 * and pendingCall as the calls to show. onUnregistered refreshes state over the data network when
 * connected and shows both calls. onConnected removes them from sessionsToDisplay again once a
 * call is connected. A new incoming session is tracked by its description, and as soon as
 * findIncoming(true) finds one, the list is cleared and the state becomes doubleConversationState.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.phone.isConnected
import app.session.CallCause

/**
 * A GSM call is ringing next to another call.
 */
internal class DoubleRingingIncomingGsmState : BasePhoneManager() {
    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT idle")
        // With an empty list the state goes to waitIdleState; any listed session makes this state
        // be set again.
        if (sessionsToDisplay.count() == 0) {
            setPhoneState(CallStates.waitIdleState)
        } else {
            setPhoneState(CallStates.doubleRingingIncomingGsmState)
        }
    }

    override fun onConnected() {
        if (phoneStateMachine.hasConnectedCall()) {
            phoneStateMachine.activeCall?.let { sessionsToDisplay.remove(it) }
            phoneStateMachine.pendingCall?.let { sessionsToDisplay.remove(it) }
        }
    }

    override fun onCallRemoved(session: RoutineInfo) {
        Logger.info(TAG, "$EVENT -> event incoming call")
        // Sessions already listed under the same description are skipped, so a repeated event adds
        // no duplicate and cannot trigger the switch below.
        if (sessionsToDisplay.findById(session.description) == null) {
            sessionsToDisplay.add(session)
            // The lookup covers the whole list, not only the session just added.
            val gsmIncoming = sessionsToDisplay.findIncoming(true)
            if (gsmIncoming != null) {
                sessionsToDisplay.clear()
                setPhoneState(CallStates.doubleConversationState)
            }
        }
    }

    override fun onUnregistered() {
        with(dataNetworkMonitor) {
            if (isConnected) {
                phoneStateMachine.fetchStateIfNeeded()
            }
            if (phoneStateMachine.hasConnectedCall()) {
                // The active call is shown only when nothing is listed yet, while the pending call
                // is shown whenever a call is connected.
                if (sessionsToDisplay.count() == 0) {
                    sessionsToDisplay.display(phoneStateMachine.activeCall)
                }
                sessionsToDisplay.display(phoneStateMachine.pendingCall)
            }
        }
    }

    override fun onSpeakerChanged(isSpeaker: Boolean) {
        Logger.info(TAG, "$EVENT -> off hook")
        // Unlike CallbackState and DoubleIncomingRingState, the list is not cleared before going
        // off hook.
        setPhoneState(CallStates.offHookGsmState)
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> release event")
        if (sessionsToDisplay.remove(session)) {
            setPhoneState(CallStates.waitIdleState)
        }
    }

    companion object {
        private const val TAG = "DoubleRingingIncomingGSM"
        private const val EVENT = "DoubleRingingIncomingGSM"
    }
}
